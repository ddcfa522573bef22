/*
 * Hands out random ints from 1 to Integer.MAX_VALUE - 1 from one shared SecureRandom.
 */
package com.welvetec.task;

import java.security.SecureRandom;

/**
 * 生成开门凭证与通行id：每次一个新的正整数
 */
public class IdGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static int generate() {
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }
}
