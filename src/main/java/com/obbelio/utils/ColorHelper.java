/*
 * Builds, once at class load, a list of lowercase hex colour strings spaced every 0.05 of hue at
 * full saturation and half brightness (hue 0 gives "#800000"), and hands out a random entry from
 * it.
 */
package com.obbelio.utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Random;

public class ColorHelper {
    public static ArrayList<String> COLORS = new ArrayList<>();

    static {
        float saturation = 1f;//1=fully saturated
        float brightness = .5f;//1=fully bright
        for (float i = 0; i<1; i+=.05f){
            Color myRGBColor = Color.getHSBColor(i, saturation, brightness);

            String hexColor = String.format("#%02x%02x%02x", myRGBColor.getRed(), myRGBColor.getGreen(), myRGBColor.getBlue());
            COLORS.add(hexColor);
        }
    }

    public static String getRandomHexColor() {
        int randomIndex = new Random().nextInt(COLORS.size());

        return COLORS.get(randomIndex);
    }
}
