/*
 * Builds random 8-character passwords from a shared SecureRandom. Both generators first draw one
 * uppercase letter, one lowercase letter and one digit, then fill the remaining slots and shuffle
 * the list, so the guaranteed characters land in random positions. The simple form draws only
 * letters and digits; the strong form may also include underscore and the listed special
 * characters.
 */
package com.ys7.saas.tools;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PasswordGenerator {
    private static final String upperCaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String lowerCaseLetters = "abcdefghijklmnopqrstuvwxyz";
    private static final String digits = "0123456789";
    private static final String underscore = "_";
    private static final String specialChars = "!@#$%^&*()-+=<>?";  // 部分特殊字符
    /**
     * Pool of 79 characters: 26 + 26 + 10 + 1 + 16.
     */
    private static final String allChars = upperCaseLetters + lowerCaseLetters + digits + underscore + specialChars;
    /**
     * Pool of 62 letters and digits, used by the simple generator.
     */
    private static final String alphanumericChars = upperCaseLetters + lowerCaseLetters + digits;
    /**
     * Shared by both generators for character picks and for the shuffle.
     */
    private static final SecureRandom random = new SecureRandom();

    public static String generateSimplePassword() {
        StringBuilder password = new StringBuilder();
        List<Character> passwordChars = new ArrayList<>();

        // 至少包含一个大写字母、小写字母和数字
        passwordChars.add(upperCaseLetters.charAt(random.nextInt(upperCaseLetters.length())));
        passwordChars.add(lowerCaseLetters.charAt(random.nextInt(lowerCaseLetters.length())));
        passwordChars.add(digits.charAt(random.nextInt(digits.length())));

        // 添加剩余的字符，确保总长度为 8 位
        for (int i = 3; i < 8; i++) {
            // Five more picks from the 62-character pool bring the total to 8.
            passwordChars.add(alphanumericChars.charAt(random.nextInt(alphanumericChars.length())));
        }

        // 打乱字符顺序
        Collections.shuffle(passwordChars, random);

        // 构建最终密码
        for (Character c : passwordChars) {
            password.append(c);
        }

        return password.toString();
    }


    /**
     * Three guaranteed characters, one from a set chosen at random, then four from the
     * 79-character pool. A special character can come from the fourth pick or the pool, but none
     * is guaranteed.
     */
    public static String generateStrongPassword() {
        StringBuilder password = new StringBuilder();
        List<Character> passwordChars = new ArrayList<>();

        // 至少包含一个大写字母、小写字母和数字
        passwordChars.add(upperCaseLetters.charAt(random.nextInt(upperCaseLetters.length())));
        passwordChars.add(lowerCaseLetters.charAt(random.nextInt(lowerCaseLetters.length())));
        passwordChars.add(digits.charAt(random.nextInt(digits.length())));

        // 随机选择一个字符集（大写字母、小写字母、数字、下划线及特殊字符）
        String[] charSets = {upperCaseLetters, lowerCaseLetters, digits, underscore + specialChars};
        // Each of the four sets is chosen with equal chance, so the fourth character comes from
        // underscore and the specials one time in four.
        String selectedCharSet = charSets[random.nextInt(charSets.length)];
        passwordChars.add(selectedCharSet.charAt(random.nextInt(selectedCharSet.length())));

        // 添加剩余的字符，确保总长度为 8 位
        for (int i = 4; i < 8; i++) {
            // Four picks here make the total length 8.
            passwordChars.add(allChars.charAt(random.nextInt(allChars.length())));
        }

        // 打乱字符顺序
        Collections.shuffle(passwordChars, random);

        // 构建最终密码
        for (Character c : passwordChars) {
            password.append(c);
        }

        return password.toString();
    }
}
