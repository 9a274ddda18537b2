/*
 * Callback taking one result object, shaped like TransactionAction.
 */
package jp.co.sydenix.gl;

interface TransactionAction_Mnt {
	public void perform(Object args);
}
