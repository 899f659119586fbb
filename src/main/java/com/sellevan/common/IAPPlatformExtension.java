/*
 * Reports validated purchases to statistics when they are consumed. on_consume_purchase checks the
 * "valid" flag of the payment JSON and hands valid purchases to add_valid_purchase. The base
 * implementation runs afterwards in every case. When a purchase's SKU details are not cached yet,
 * add_valid_purchase parks the purchase in a shared pending set and starts a product query.
 * on_query_products_complete then drains that set and retries each purchase whose details have
 * since arrived. The pending set is touched only inside blocks synchronized on the set itself.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.jalsatix.Activity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class IAPPlatformExtension extends com.jalsatix.IAPPlatformExtension
{
	private final String TAG = "iap-mrgs";

	/**
	 * Purchases waiting for SKU details. add_valid_purchase fills it and
	 * on_query_products_complete empties it. Equal Purchase objects collapse into one entry.
	 */
	private Set<Purchase> m_pending_purchase_stat = new HashSet();
	/**
	 * Assigned in onActivityCreated; every method that uses it assumes that call has already
	 * happened.
	 */
	public GPActivity m_activity;


	@Override
	public void
	onActivityCreated(Activity activity, Bundle savedInstance) {
		super.onActivityCreated(activity, savedInstance);

		// The cast means the host must be a GPActivity; any other Activity throws
		// ClassCastException here.
		m_activity = (GPActivity)activity;
	}


	@Override
	public void
	on_consume_purchase(final Purchase purch, final JSONObject payment) {
		try
		{
			// A missing "valid" key counts as false, so only payments explicitly flagged true are
			// reported.
			if (payment.optBoolean("valid", false))
			{
				try
				{
					// Errors while reporting are caught here, so they are logged but never reach
					// m_activity.onError.
					add_valid_purchase(purch);
				}
				catch (Exception e2)
				{
					Log.e(TAG, "is exception raises during add_valid_purchase.logPayment: " + e2);
				}
			}
			else
			{
				Log.i(TAG, "dnt sendPaymentInfo for invalid payment, sku: " + purch.getSku());
			}
		}
		catch (Exception e1)
		{
			Log.e(TAG, "is exception raises during sendPaymentInfo: " + e1);
			m_activity.onError(e1);
		}

		// The base consume runs whether reporting succeeded, was skipped or threw.
		super.on_consume_purchase(purch, payment);
	}


	// получена информация о купленной покупке/подписке и преобразована в скалярые типы.
	// выполняем ее отправку в статистику
	public void
	add_valid_purchase(final Purchase purch)
	{
		Log.i(TAG, "addPurchase sku: " + purch.getSku());

		// A null result means the base class holds no store details for this SKU yet.
		SkuDetails skuDetails = getSkuDetails(purch.getSku());
		if (skuDetails == null) {
			// у покупки не подтянулись детали, запросим сейчас.
			// в нашем случае пошлем покупку дальше, а для запроса перехватим on_query_products_complete.
			// по рузельтам запроса пошлем покупку в статистику.
			Log.i(TAG, "not found skuDetails, request from store");
			synchronized(m_pending_purchase_stat) {
				m_pending_purchase_stat.add(purch);
			}
			ArrayList<String> acceptedSkuList = new ArrayList<String>();
			acceptedSkuList.add(purch.getSku());
			// Queries just this one SKU as "inapp"; the parked purchase is picked up again in
			// on_query_products_complete.
			on_query_products("inapp", acceptedSkuList);
			return;
		}

		m_activity.statPurchase(skuDetails, purch);

		AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
		// Micros are scaled to whole units through a double, e.g. 990000 micros becomes 0.99.
		BigDecimal priceBigDouble = new BigDecimal(1.0 * skuDetails.getPriceAmountMicros() / 1000000);
		// Currency.getInstance throws for an unknown code; the exception propagates to the
		// caller's catch.
		Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
		logger.logPurchase(priceBigDouble, currency);
		m_activity.create_FlurryApi().logPayment(purch, skuDetails);

	}


	@Override
	public void
	on_query_products_complete() {
		try {
			// The pending set is copied and cleared under the lock, so add_valid_purchase runs
			// without holding it.
			HashSet<Purchase> purch_list = new HashSet();
			synchronized(m_pending_purchase_stat) {
				for (Purchase purch : m_pending_purchase_stat) {
					purch_list.add(purch);
				}
				m_pending_purchase_stat.clear();
			}
			for (Purchase purch : purch_list) {
				// a SKU that the query could not resolve is not queried again
				if (getSkuDetails(purch.getSku()) != null)
					add_valid_purchase(purch);
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
			m_activity.onError(e);
		}
	}
}
