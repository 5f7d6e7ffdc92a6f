package com.yx.hospitalonline.utils;

import java.util.Calendar;

/**
 * Reads what a mainland resident ID number tells: the birth date (digits 7-14 of the 18-digit
 * form, or 7-12 with a 19 century of the old 15-digit form) and the sex (the 17th digit, or the
 * 15th of the old form: odd is male, even is female).
 */
public final class IdCard {

    private IdCard() {
    }

    /**
     * Age in whole years today, or 0 when the number holds no valid birth date.
     */
    public static int getAgeByIdCard(String idCard) {
        int[] birth = birthDate(idCard);
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth[0];
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        if (month < birth[1] || (month == birth[1] && day < birth[2])) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** Sex code: "1" male, "2" female, "" when the number is not a valid ID number. */
    public static String getGenderByIdCard(String idCard) {
        int digit = sexDigit(idCard);
        if (digit < 0) {
            return "";
        }
        return digit % 2 == 1 ? "1" : "2";
    }

    /** Sex label: 男, 女, or 未知 when the number is not a valid ID number. */
    public static String getGenderByIdCardStr(String idCard) {
        String code = getGenderByIdCard(idCard);
        if ("1".equals(code)) {
            return "男";
        }
        if ("2".equals(code)) {
            return "女";
        }
        return "未知";
    }

    private static String normalize(String idCard) {
        if (idCard == null) {
            return null;
        }
        String id = idCard.trim();
        if (id.length() == 18 && id.substring(0, 17).matches("\\d{17}") && id.substring(17).matches("[0-9Xx]")) {
            return id;
        }
        if (id.length() == 15 && id.matches("\\d{15}")) {
            return id;
        }
        return null;
    }

    /** {year, month, day} of birth, or null when absent or not a real date. */
    private static int[] birthDate(String idCard) {
        String id = normalize(idCard);
        if (id == null) {
            return null;
        }
        int year;
        int month;
        int day;
        if (id.length() == 18) {
            year = Integer.parseInt(id.substring(6, 10));
            month = Integer.parseInt(id.substring(10, 12));
            day = Integer.parseInt(id.substring(12, 14));
        } else {
            year = 1900 + Integer.parseInt(id.substring(6, 8));
            month = Integer.parseInt(id.substring(8, 10));
            day = Integer.parseInt(id.substring(10, 12));
        }
        if (month < 1 || month > 12 || day < 1) {
            return null;
        }
        Calendar check = Calendar.getInstance();
        check.clear();
        check.set(year, month - 1, 1);
        if (day > check.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        return new int[]{year, month, day};
    }

    private static int sexDigit(String idCard) {
        String id = normalize(idCard);
        if (id == null || birthDate(id) == null) {
            return -1;
        }
        char c = id.length() == 18 ? id.charAt(16) : id.charAt(14);
        return c - '0';
    }
}
