/*
 * Wraps a delegate list adapter and mixes ad rows into its positions, so a ListView sees one
 * combined sequence. Which positions hold ads, and how a list position maps back to the delegate,
 * is decided by adHelper, which is built around this adapter. Ad rows are built here and attached
 * and loaded through adLoader; content rows are forwarded to the delegate after their position is
 * translated. Ads use one extra view type placed after the delegate's own types. setDelegate must
 * be called before the list asks for types, because those methods read the delegate without a null
 * check.
 */
package app.weather.detail;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdSize;

import com.google.android.gms.ads.AdView;

public class AdInterleavingAdapter extends BaseAdapter implements AdListener.Listener, AdAware {

	private static final AdSize AD_SIZE = new AdSize(280, 250);
	
	private final String logTag = AdInterleavingAdapter.class.getCanonicalName();

	private AdHelper adHelper;

	private String adUnitId;
	private AdSize adSize;
	private BaseAdapter delegate;
	AdLoader adLoader;
	Context context;

	public AdInterleavingAdapter(Context context) {
		// adHelper must exist before the setAdStart and setAdSpacing calls below, which forward to
		// it; the defaults are start 10 and spacing 3, and callers may override them after
		// construction.
		this.adHelper = new AdHelper(this);
		
		this.setAdStart(10);
		this.setAdSpacing(3);
		this.setAdUnitId("wrap_content");
		this.setAdSize(AD_SIZE);
		this.context = context;

		this.adLoader = new AdLoader(context);
		this.adLoader.setListener(this);
	}

	@SuppressWarnings({ "deprecation" })
	private AdView createAdView(ViewGroup parent) {
		AdView adView = new AdView(context);
		adView.setAdSize(this.getAdSize());
		adView.setAdUnitId(this.getAdUnitId());
		adView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		return adView;
	}

	@Override
	public int getCount() {
		// The count is zero while no delegate is set or the delegate is empty, so an empty list
		// shows no lone ads. Otherwise it is the delegate's rows plus adHelper's ad count: 12
		// articles and an ad count of 3 give 15.
		int count = 0;

		if (this.delegate != null) {
			int adCount = adHelper.getAdCount();
			count = this.delegate.getCount() > 0 ? adCount + this.delegate.getCount() : 0;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;

		// Ad rows return the object adLoader holds for that ad index. Other rows return the
		// delegate's item at the translated position.
		if (this.adHelper.isAdPosition(position)) {
			int adIndex = this.adHelper.getAdIndex(position);
			item = this.adLoader.getAd(adIndex);
		} else {
			int delegatePosition = this.adHelper.toDelegatePosition(position);
			item = this.delegate.getItem(delegatePosition);
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Ad rows take the type number equal to the delegate's type count, one past the delegate's
		// range 0..n-1. With a one-type delegate, content is type 0 and ads are type 1.
		if (this.adHelper.isAdPosition(position)) {
			return this.getDelegate().getViewTypeCount();
		} else {
			int delegatePosition = this.adHelper.toDelegatePosition(position);
			return this.delegate.getItemViewType(delegatePosition);
		}
	}

	@Override
	public int getViewTypeCount() {
		// One more than the delegate, so the ad type from getItemViewType stays inside the
		// declared range, as ListView requires.
		return this.getDelegate().getViewTypeCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.getItemViewType(position) == this.getDelegate().getViewTypeCount()) {
			AdView adView = null;

			// ListView only recycles a view into a row of the same type, so a non-null convertView
			// here is an earlier AdView. Only newly built views are attached and loaded; recycled
			// ones keep their ad.
			if (convertView == null) {
				adView = this.createAdView(parent);
				this.adLoader.attachAdView(adView);
				this.adLoader.loadAd(adView);
			} else {
				adView = (AdView) convertView;
			}

			return adView;
		} else {
			int delegatePosition = this.adHelper.toDelegatePosition(position);
			return this.delegate.getView(delegatePosition, convertView, parent);
		}
	}

	// Sets the adapter this one delegates to and forwards its data changes.
	public void setDelegate(BaseAdapter delegate) {
		this.delegate = delegate;
		// The delegate must be non-null. Its change and invalidation events are raised again on
		// this adapter, so the list redraws with the ads remapped.
		this.delegate.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				AdInterleavingAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				AdInterleavingAdapter.this.notifyDataSetInvalidated();
			}

		});
	}

	@Override
	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getDelegateCount() {
		return this.delegate.getCount();
	}

	@SuppressWarnings("deprecation")
	public AdSize getAdSize() {
		return adSize;
	}

	public BaseAdapter getDelegate() {
		return delegate;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public int getDelegatePosition(int position) {
		// Converts a list position, which counts ad rows, into an index of the delegate. Click
		// handlers use it to find the underlying item.
		return this.adHelper.toDelegatePosition(position);
	}
	
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdInterval(int interval) {
		this.adHelper.setInterval(interval);
	}

	public void setAdSpacing(int spacing) {
		this.adHelper.setSpacing(spacing);
	}

	public void setAdStart(int start) {
		this.adHelper.setStart(start);
	}

}
