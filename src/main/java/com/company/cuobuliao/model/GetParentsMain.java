package com.company.cuobuliao.model;

import java.util.List;

/**
 * One exercise of getjzindexscaninfolist with the status counts and the targets.
 */
public class GetParentsMain {
    private String name;
    private List<StudentData> sdata;
    private String endTime;
    private String startTime;
    private List<Xxmb> xxmb;

    public String getName() {
        return name;
    }

    public List<StudentData> getSdata() {
        return sdata;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public List<Xxmb> getXxmb() {
        return xxmb;
    }

    /**
     * A learning target with the status label it got.
     */
    public static class Xxmb {
        private String status;
        private String name;

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }
    }
}
