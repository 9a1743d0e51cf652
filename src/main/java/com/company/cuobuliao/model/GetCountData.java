package com.company.cuobuliao.model;

import java.util.List;

/**
 * One class of getindexscaninfolist with its exercises; open is the expand state kept by the app.
 */
public class GetCountData {
    private String id;
    private String name;
    private List<Cdata> cdata;
    private boolean open;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Cdata> getCdata() {
        return cdata;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * One exercise of the class with its status counts.
     */
    public static class Cdata {
        private String id;
        private String name;
        private List<StudentData> sdata;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<StudentData> getSdata() {
            return sdata;
        }
    }
}
