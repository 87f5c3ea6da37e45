/*
 * Empty abstract supertype that SMButton extends. It adds no state or behavior.
 */
package com.dalnorel.android.components;

public abstract class SMBaseComponent {
}
