/*
 * Validates user input: Chinese real names, six-digit codes and passwords. The name and code
 * checks return a boolean without any message. isPassWord also shows a toast for the first rule
 * the password breaks, and it uses isLetter and isDigit for the content rules.
 */
package com.quavozo.treasure.util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.vx.util.EmptyUtil;

public class CheckInfoUtil {

    /**
     * @param name 输入名字
     * @return true 名字符合 ， false 不符合
     */
    public static boolean isRealName(String name) {
        if (EmptyUtil.isEmpty(name)) return false;

        // Accepts 1 to 4 characters in the range U+4E00 to U+9FA5 and nothing else, so "张三" passes
        // while "张三A" and five-character names fail; the anchors make find() test the whole
        // string.
        Pattern pa = Pattern.compile("^[\u4e00-\u9fa5]{1,4}$");
        Matcher matcher = pa.matcher(name);
        return matcher.find();
    }

    /**
     * 输入6位数字
     */
    public static boolean is6Number(String num) {
        if (EmptyUtil.isEmpty(num)) return false;

        // By default \d matches only ASCII 0–9, so "123456" passes while "12345" and "1234567"
        // fail.
        Pattern pa = Pattern.compile("^[\\d]{6}$");
        Matcher matcher = pa.matcher(num);
        return matcher.find();
    }


    /**
     * 判断密码（去掉空格后）6到16位，必须包含字母和数字
     *
     * @return true  密码符合，  false 密码不符合
     */
    public static boolean isPassWord(Context context, String password) {
        if (EmptyUtil.isEmpty(password)) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (password.contains(" ")) {
                // Only space characters are removed before counting, not tabs, so "ab 1234"
                // becomes "ab1234", has length 6 and passes.
                password = password.replace(" ", "");
            }
            // The rules are checked in order: length, then letter, then digit. Only the first
            // failure is toasted.
            if(password.length()<6){
                Toast.makeText(context, "密码长度必须6位或大于6位", Toast.LENGTH_SHORT).show();
                return false;
            }else if(password.length()>16){
                Toast.makeText(context, "密码长度必须是16位或小于16位", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isLetter(password)){
                Toast.makeText(context, "密码应包含字母", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isDigit(password)){
                Toast.makeText(context, "密码应包含数字", Toast.LENGTH_SHORT).show();
                return false;
            }else{
                return true;
            }
        }
    }


    /**
     * Returns true if at least one character is a digit, and false for an empty string.
     * Character.isDigit also accepts non-ASCII digits, and a null string throws.
     */
    public static boolean isDigit(String str) {
        boolean isDigit = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            }
        }
        return isDigit;
    }


    /**
     * Character.isLetter counts any Unicode letter, including Chinese characters, so "密码123456"
     * meets the letter rule.
     */
    public static boolean isLetter(String str) {
        boolean isLetter = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLetter(str.charAt(i))) {
                isLetter = true;
            }
        }
        return isLetter;
    }

}
