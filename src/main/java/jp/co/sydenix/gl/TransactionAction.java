/*
 * Callback taking one result object, passed to User_Api request methods.
 */
package jp.co.sydenix.gl;

interface TransactionAction {
    public void perform(Object args);
}
