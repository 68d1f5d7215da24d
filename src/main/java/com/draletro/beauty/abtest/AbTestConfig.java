/*
 * Holds the name of the client A/B experiment as a constant.
 */
package com.draletro.beauty.abtest;

/**
 * AbLib配置项
 */
class AbTestConfig {

    static final String CLIENT_AB_TEST_NAME = "qingyan_client_abtest01";
}
