/*
 * Declares a two-method callback, show and dismiss, with no arguments.
 */
package com.velradex.make.me.smart.exitpage_new.callback;

public interface ExitCallback {

    void show();

    void dismiss();

}
