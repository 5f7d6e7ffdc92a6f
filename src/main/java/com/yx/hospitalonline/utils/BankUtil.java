package com.yx.hospitalonline.utils;

/**
 * Bank card number check: 15 to 19 digits whose last digit is the Luhn check digit of the rest.
 */
public final class BankUtil {

    private BankUtil() {
    }

    public static boolean checkBankCard(String cardNo) {
        if (cardNo == null) {
            return false;
        }
        String number = cardNo.replace(" ", "");
        if (!number.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // From the right: every second digit is doubled, and 9 is taken off results above 9.
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
