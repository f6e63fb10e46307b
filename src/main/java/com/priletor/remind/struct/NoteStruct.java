/*
 * Represents a note whose Content is a JSON object with a "sub" array of pieces, each holding a
 * type string and a value. displayToJson builds that JSON from plain text by splitting out file
 * paths by their three-letter extension. jsonToSublist parses it back and inserts newline text
 * pieces before media, and getExportString flattens the pieces into text. Notes sort newest first
 * by TimeCreate.
 */
package com.priletor.remind.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.priletor.remind.utils.DateUtil;
import com.priletor.remind.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteStruct implements Comparable<NoteStruct> {
    public int NoteId;
    public int UserId;
    public long TimeCreate;
    public int NoteType;
    public String Content;

    public static String TYPE_TXT = "txt";
    public static String TYPE_IMG = "img";
    public static String TYPE_ADU = "audio";
    public static String TYPE_VID = "video";
    public static String TYPE_FILE = "file";

    /**
     * One piece of a note: type is one of the TYPE_ constants, and val is either text or a matched
     * path.
     */
    public static class NoteSubStruct{
        public String type;
        public String val;
    }

    @Override
    public int compareTo(NoteStruct other) {
        // Newest first: a later TimeCreate sorts ahead, and equal times give 0.
        return Long.compare(other.TimeCreate, TimeCreate);
    }

    public String getDisplayTimeStr(){
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(System.currentTimeMillis());

        Calendar curRemindCal = Calendar.getInstance();
        curRemindCal.setTimeInMillis(TimeCreate*1000);

        String[] weeks = {"周天", "周一", "周二", "周三", "周四", "周五", "周六"};
        // TimeCreate is in seconds, hence the *1000 above; Calendar counts Sunday as 1, so
        // subtracting one indexes weeks from 周天.
        int weekIndex = curRemindCal.get(Calendar.DAY_OF_WEEK)-1;

        String timeStr1 = "";
        if (DateUtil.CalendarIsSameYear(curCal,curRemindCal)){
            timeStr1 = new SimpleDateFormat("MM/dd HH:mm").format(TimeCreate*1000);
        }else{
            timeStr1 = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(TimeCreate*1000);
        }
        timeStr1 += " · " + weeks[weekIndex];

        if (timeStr1.length()>30){
            timeStr1 = timeStr1.substring(0,30)+"...";
        }
        return timeStr1;
    }

    public String getExportString(){
        // Uses the expanded list from jsonToSublist, so the inserted newline pieces appear too;
        // each val is followed by "\n", and unparsable Content yields "".
        List<NoteSubStruct> sub = jsonToSublist(Content);
        String tmp = "";
        for (int i = 0; i < sub.size(); i++) {
            tmp += sub.get(i).val+"\n";
        }
        return tmp;
    }

    public static String displayToJson(String content){
        List<NoteSubStruct> subStructList = new LinkedList<>();
        // Matches a slash, then any run of characters without a dot (slashes and spaces included),
        // then a dot and exactly three word characters, e.g. "/a/b.jpg".
        Pattern p = Pattern.compile("/([^\\.]*)\\.\\w{3}");
        Matcher m = p.matcher(content);
        int lastIndex = 0;
        while (m.find()){
            // A match at index 0 has no leading text to keep; otherwise the gap since the previous
            // match becomes a txt piece unless StringUtil.isEmpty rejects it.
            if (m.start()>0){
                String txt = content.substring(lastIndex,m.start());
                if (!StringUtil.isEmpty(txt)){
                    NoteSubStruct txtSub = new NoteSubStruct();
                    txtSub.type = NoteStruct.TYPE_TXT;
                    txtSub.val = txt;
                    subStructList.add(txtSub);
                }
            }

            NoteSubStruct sub = new NoteSubStruct();
            sub.val = m.group();
            // The last three characters are the extension matched by \w{3}; any extension not
            // listed below falls through to TYPE_FILE, e.g. "/x.txt".
            String end = sub.val.substring(sub.val.length()-3,sub.val.length());
            if(end.equals("amr")){
                sub.type = NoteStruct.TYPE_ADU;
            }else if(end.equals("jpg") || end.equals("png") || end.equals("bmp")){
                sub.type = NoteStruct.TYPE_IMG;
            }else if(end.equals("mp4") || end.equals("3gp")){
                sub.type = NoteStruct.TYPE_VID;
            }else {
                sub.type = NoteStruct.TYPE_FILE;
            }
            subStructList.add(sub);
            lastIndex = m.end();
        }

        // The trailing text is always added, even when empty, so the list ends with a txt piece;
        // "see /a/b.jpg ok" gives txt "see ", img "/a/b.jpg", txt " ok".
        NoteSubStruct txtSub = new NoteSubStruct();
        txtSub.type = NoteStruct.TYPE_TXT;
        txtSub.val = content.substring(lastIndex,content.length());
        subStructList.add(txtSub);

        // Wraps the serialized list under the key "sub", the shape jsonToSublist reads back.
        return String.format("{\"sub\":%s}",JSONObject.toJSONString(subStructList));
    }

    public static List<NoteSubStruct> jsonToSublist(String json){
        List<NoteSubStruct> subStructList = new LinkedList<>();
        // Any exception, such as unparsable input, a missing "sub" array or a piece without a
        // type, stops parsing and returns the pieces gathered so far, possibly none.
        try{
            JSONObject obj = JSONObject.parseObject(json);
            JSONArray subArray = obj.getJSONArray("sub");
            // True at the start and after each non-txt piece, so a newline piece goes before any
            // non-txt piece that is first or follows another; [img, img, txt] becomes [\n, img,
            // \n, img, txt].
            boolean needAppendTxt = true;
            for (int i = 0; i < subArray.size(); i++) {
                JSONObject subObj = subArray.getJSONObject(i);
                NoteSubStruct sub = new NoteSubStruct();
                sub.type = subObj.getString("type");
                sub.val = subObj.getString("val");

                if (needAppendTxt){
                    if(!sub.type.equals(NoteStruct.TYPE_TXT)){
                        NoteSubStruct txtSub = new NoteSubStruct();
                        txtSub.type = NoteStruct.TYPE_TXT;
                        txtSub.val = "\n";
                        subStructList.add(txtSub);
                    }
                }

                subStructList.add(sub);
                if(sub.type.equals(NoteStruct.TYPE_TXT)){
                    needAppendTxt = false;
                }else{
                    needAppendTxt = true;
                }
            }
        }catch (Exception e){

        }

        return subStructList;
    }
}
