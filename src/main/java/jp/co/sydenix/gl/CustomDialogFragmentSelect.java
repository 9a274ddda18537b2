/*
 * Runs a GP purchase as three API steps chained through callbacks. onCreateDialog returns the list
 * dialog at once and fills it when apiGetPurchasePointList replies. Tapping a row sends that pack
 * to apiStartCharge, and its reply supplies the product_id for PlayBilling.launchPurchaseFlow. A
 * finished purchase sends the charge_id and purchase token to apiCompleteCharge, whose reply
 * updates Const.api_point and the my_gp view. Every step goes through request, which adds the
 * token before BaseActivity.callApi, so error replies follow apiError's path.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * GPストア：購入ポイントの一覧から選び、課金を開始して、支払いが済めば完了を送る
 */
public class CustomDialogFragmentSelect extends DialogFragment {

    /**
     * Rows are added to the adapter in the same order as their maps are added to packs.
     */
    private ArrayAdapter<String> adapter;
    private ArrayList<Object> packs = new ArrayList<Object>();

    public static CustomDialogFragmentSelect newInstance(boolean Playflg) {
        CustomDialogFragmentSelect fragment = new CustomDialogFragmentSelect();
        Bundle args = new Bundle();
        args.putBoolean("Playflg", Playflg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        // The request is asynchronous: the dialog below is built and returned while the list is
        // still empty. Rows appear as adapter.add notifies the list.
        request(activity, User_Api::apiGetPurchasePointList, new ArrayMap<String, Object>(), new TransactionAction() {
            @Override
            public void perform(Object api_jsondata) {
                // Each element of purchase_point_list is a map with name, point and price. For
                // example, name Basic, point 500 and price 480 is shown as "Basic  500GP  ¥480".
                for (Object pack : (Object[]) ((ArrayMap<String, Object>) api_jsondata).get("purchase_point_list")) {
                    ArrayMap<String, Object> map = (ArrayMap<String, Object>) pack;
                    packs.add(map);
                    adapter.add(map.get("name") + "  " + map.get("point") + "GP  ¥" + map.get("price"));
                }
            }
        });
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.gp_store)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row. Because rows and packs were added in the same
                        // order, packs.get(which) is that row's pack.
                        startCharge(activity, (ArrayMap<String, Object>) packs.get(which));
                    }
                })
                .setNegativeButton(R.string.close, null)
                .create();
    }

    /**
     * Adds Utils.token to each request this dialog makes, then hands over to BaseActivity.callApi,
     * which also adds platform and app_ver.
     */
    private static void request(FragmentActivity activity, BaseActivity.Api api, ArrayMap<String, Object> param, TransactionAction success) {
        param.put("token", Utils.token);
        BaseActivity.callApi(activity, api, param, success);
    }

    private static void startCharge(final FragmentActivity activity, ArrayMap<String, Object> pack) {
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        // Only purchase_point_id is sent. The reply supplies the product_id and charge_id that the
        // next steps use.
        param.put("purchase_point_id", pack.get("purchase_point_id"));
        request(activity, User_Api::apiStartCharge, param, new TransactionAction() {
            @Override
            public void perform(Object api_jsondata) {
                final ArrayMap<String, Object> charge = (ArrayMap<String, Object>) api_jsondata;
                // charge is final so that the later purchase callback sends the same charge_id the
                // server returned for this start request.
                PlayBilling.launchPurchaseFlow(activity, Utils.ObjectToCastString(charge.get("product_id")), new PlayBilling.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(boolean purchased, String purchaseToken) {
                        // When the purchase did not finish, only a message is shown.
                        // completeCharge is not called, so the server is not sent a completion.
                        if (!purchased) {
                            BaseActivity.showMessage(activity, "購入は完了しませんでした。", 0);
                            return;
                        }
                        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
                        param.put("charge_id", charge.get("charge_id"));
                        param.put("purchase_token", purchaseToken);
                        completeCharge(activity, param);
                    }
                });
            }
        });
    }

    private static void completeCharge(final FragmentActivity activity, ArrayMap<String, Object> param) {
        request(activity, User_Api::apiCompleteCharge, param, new TransactionAction() {
            @Override
            public void perform(Object api_jsondata) {
                // The point total from the server replaces the local balance rather than being
                // added to it. For example, a reply of 1500 sets api_point to 1500, which shows as
                // "1,500" in a locale that groups thousands with commas.
                Const.api_point = Utils.ObjectToCastInt(((ArrayMap<String, Object>) api_jsondata).get("point"));
                String point = NumberFormat.getNumberInstance().format(Const.api_point);
                // my_gp is looked up in whichever activity hosts the dialog. A host without that
                // view skips the text update but still shows the message.
                TextView my_gp = (TextView) activity.findViewById(R.id.my_gp);
                if (my_gp != null) {
                    my_gp.setText(point);
                }
                BaseActivity.showMessage(activity, "GPを購入しました。\n所持GP：" + point, 0);
            }
        });
    }
}
