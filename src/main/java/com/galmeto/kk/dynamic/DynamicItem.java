/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package com.galmeto.kk.dynamic;

public interface DynamicItem {

}
