/*
 * Empty class declaring no fields, methods or behaviour.
 */
package com.qm.park.ui;

public class BaseResourceRecommendatioUi {
}
