/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.dradeza.fanshi.Modal;

public class Message {
}
