/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

public interface TreasureBoxGettedDialog$Callback {
}
