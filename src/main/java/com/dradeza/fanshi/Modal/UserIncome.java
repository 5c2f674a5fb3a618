package com.dradeza.fanshi.Modal;

/**
 * Bus event: a purchase was paid, so the VIP state and the apply screen update.
 */
public class UserIncome {
}
