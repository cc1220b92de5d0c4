/*
 * Shuffles int arrays in place in one Fisher–Yates pass.
 */
package com.ixtevel.util;

import java.util.ArrayList;
import java.util.Random;

public class ArrayShuffler
{
    private boolean active = true;
    private int[] values;
    private int index = 0;
    private ArrayList<Integer> history = new ArrayList<Integer>();

    public ArrayShuffler()
    {
    }
    
    /**
     * Each index i swaps with a random j from 0 to i, giving every order an equal chance; the
     * argument array itself is changed and returned, and each call makes a fresh Random.
     */
    public int[] shuffle(int[] array)
    {
        Random random = new Random();
        for(int i = 0; i < array.length; i++){
        	if (array.length > 1) {
        		int j = random.nextInt(i+1);
        		int temp = array[i];
        		array[i] = array[j];
        		array[j] = temp;
        	}
        }
        
        return array;
    }
}
