/*
 * Exposes generated styleable attribute arrays under nested classes, so the custom views can pass
 * them to obtainStyledAttributes.
 */
package com.velradex.make.me.smart;

/**
 * Attribute arrays the custom views read with obtainStyledAttributes.
 */
public class Styleables {

    public static class RippleButtonStyleable {
        /**
         * Index 0 is the button's icon, the app attribute buttonIcon (res/values/attrs.xml).
         */
        public static final int[] RippleButton = R.styleable.RippleButton;
    }
}
