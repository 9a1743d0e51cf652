/*
 * Holds two texts, an image value and a checkbox state for one row; only the first text can change
 * after construction.
 */
package com.company.cuobuliao.model;

public class ScanSettingView {
    private String textView1;
    private String textView2;
    /**
     * No constructor or setter here assigns it, so getImageView returns 0.
     */
    private int imageView;
    /**
     * Starts false and stays false unless the three-argument constructor passes true.
     */
    private boolean checkBox = false;
    public ScanSettingView() {
    }

    public ScanSettingView(String textView , String textView2) {

        this.textView1 = textView;
        this.textView2 = textView2;

    }

    public ScanSettingView(boolean checkBox , String textView1 , String textView2) {

        this.textView1 = textView1;
        this.textView2 = textView2;
        this.checkBox = checkBox;


    }
    public String getTextView2(){
        return  textView2;

    }
    public String getTextView1(){
      return  textView1;
    }
    public void setTextView1(String editText){
        this.textView1 = editText;
    }

    public boolean getCheckBox(){
        return  checkBox;
    }
    public int getImageView(){
        return  imageView;
    }

}
