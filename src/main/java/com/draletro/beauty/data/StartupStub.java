/*
 * Both methods are empty and do nothing when called.
 */
package com.draletro.beauty.data;

public class StartupStub {
    public void prepare() {

    }

    public void init(){

    }
}
