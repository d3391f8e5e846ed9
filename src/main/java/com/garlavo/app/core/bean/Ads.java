/*
 * Holds advertisement settings. Its nested Ad is a mutable bean with a no-argument constructor and
 * a getter and setter per field, so it can be created empty and then filled field by field.
 */
package com.garlavo.app.core.bean;

/**
 * Advertisement settings read from the configuration.
 */
public class Ads {

    /**
     * A banner ad unit and its size.
     */
    public static class Ad {

        /**
         * The ad unit stays null and the width and height stay 0 until their setters run.
         */
        private String adUnit;
        private int width;
        private int height;

        public Ad() {
        }

        public String getAdUnit() {
            return adUnit;
        }

        public void setAdUnit(String adUnit) {
            this.adUnit = adUnit;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
