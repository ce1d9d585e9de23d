/*
 * Contract for a back-to-top control: one method wires the click, one reacts.
 */
package com.caldanor.travel.activity;

public interface BackToTop {
    public void initBackToTop();

    public void backToTop();
}
