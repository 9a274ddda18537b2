/*
 * Callback taking an error code and message, shaped like TransactionAction_Err.
 */
package jp.co.sydenix.gl;

interface TransactionAction_Mnt_Err {
	public void perform(String error_code,String error_message);
}
