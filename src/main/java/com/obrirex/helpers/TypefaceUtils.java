/*
 * Gives named access to the app's bundled fonts: each static getter passes one fixed font file
 * name and the caller's context to StudioNApplication.getOrCreateTypeface and returns whatever
 * Typeface that method gives back. The class holds no state of its own, so any reuse of loaded
 * fonts and any handling of a missing file happen in that shared method. Callers choose a font by
 * method name instead of repeating file names, and renaming a font file means changing the
 * matching string here.
 */
package com.obrirex.helpers;

import android.content.Context;
import android.graphics.Typeface;

import com.obrirex.studion.StudioNApplication;

public class TypefaceUtils {

    public static Typeface getCalibri(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Calibri.ttf");
    }

    public static Typeface getNATS(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "NATS.ttf");
    }

    public static Typeface getPeddana(Context context){
        return StudioNApplication.getOrCreateTypeface(context, "Peddana-Regular.ttf");
    }

    public static Typeface getMandali(Context context){
        return StudioNApplication.getOrCreateTypeface(context, "Mandali-Regular.ttf");
    }

    public static Typeface getRoboto(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-Regular.ttf");
    }

    public static Typeface getRobotoLight(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-Light.ttf");
    }

    public static Typeface getRobotoLightItalic(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-LightItalic.ttf");
    }

    public static Typeface getRobotoThin(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-Thin.ttf");
    }

    public static Typeface getRobotoMedium(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-Medium.ttf");
    }

    public static Typeface getRobotoMediumItalic(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-MediumItalic.ttf");
    }

    public static Typeface getRobotoBold(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-Bold.ttf");
    }

    public static Typeface getRobotoBoldItalic(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "Roboto-BoldItalic.ttf");
    }

    public static Typeface getRobotoCondensedRegular(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "RobotoCondensed-Regular.ttf");
    }

    public static Typeface getRobotoCondensedLight(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "RobotoCondensed-Light.ttf");
    }

    public static Typeface getRobotoCondensedLightItalic(Context context) {
        return StudioNApplication.getOrCreateTypeface(context, "RobotoCondensed-LightItalic.ttf");
    }

    public static Typeface getRamabhadra(Context context){
        return StudioNApplication.getOrCreateTypeface(context,"Ramabhadra.ttf");
    }
}
