/*
 * Reuses InsureAdapter for the payment screen and changes only the callback: each addInsure from
 * the base adapter is forwarded as clickItem with the same company and plan.
 */
package cn.valmevex.doctor.orders.adapter;

import android.content.Context;

import cn.valmevex.doctor.insurances.adapter.InsureAdapter;
import cn.valmevex.doctor.orders.entity.Insurances;
import cn.valmevex.doctor.orders.entity.Plans;

import java.util.ArrayList;

/**
 * 支付方式中的保险公司及其方案：InsureAdapter's company rows with plan grids, a picked plan
 * handed to the PayClickListener.
 */
public class PayAdapter extends InsureAdapter {

    public PayAdapter(Context context, ArrayList<Insurances> list, ArrayList<Plans> pList,
                      final PayClickListener listener) {
        // The listener is captured by the anonymous class, hence final; a null listener fails only
        // when a plan is picked.
        super(context, list, pList, new AddInsureListener() {
            @Override
            public void addInsure(Insurances insur, Plans p) {
                listener.clickItem(insur, p);
            }
        });
    }

    public interface PayClickListener {
        void clickItem(Insurances insurances, Plans plans);
    }
}
