/*
 * Data holder pairing a question's text with a local web page path.
 */
package com.priletor.remind.struct;

public class QuestionStruct {
    public String Title;            //题干部分
    public String LocalWebUrl;      //网页路径
}
