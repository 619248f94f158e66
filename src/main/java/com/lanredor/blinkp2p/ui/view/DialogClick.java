/*
 * Two callbacks, each given the int request code of the action that fired.
 */
package com.lanredor.blinkp2p.ui.view;

public interface DialogClick
{
	public void Enter(int requestCode);
	public void Cancal(int requestCode);
}
