/*
 * Empty class with no fields or methods; its instances hold no state.
 */
package com.alrevel.client.bean;

public class CustomBaseBean {
}
