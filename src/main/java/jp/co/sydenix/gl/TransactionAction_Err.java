/*
 * Callback taking an error code and message from a User_Api request.
 */
package jp.co.sydenix.gl;

interface TransactionAction_Err {
	public void perform(String error_code,String error_message);
}
