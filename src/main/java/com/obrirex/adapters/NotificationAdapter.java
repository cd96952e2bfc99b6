/*
 * Backs a notification list with two row layouts, one for message items and one for all other
 * items. It also acts as the loader callbacks for a fetch: onCreateLoader starts a network
 * request, and onLoadFinished parses the reply and appends it to the list the caller passed in.
 * Because that list is shared by reference, new rows appear after notifyDataSetChanged with no
 * copy made.
 */
package com.obrirex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.helpers.TypefaceUtils;
import com.obrirex.loaders.FetchLoader;
import com.obrirex.loaders.FetchLoader.FetchResponse;
import com.obrirex.model.NotificationModel;
import com.obrirex.studion.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter implements
		LoaderCallbacks<FetchResponse> {

	/**
	 * The same list object the caller supplied; onLoadFinished appends to it in place.
	 */
	private ArrayList<NotificationModel> notifications;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * This field and the next three are overwritten on every getView call and only describe the
	 * row currently being bound.
	 */
	private ViewHolder viewholder;
	private Typeface typeface;
	private NotificationModel notificationModel;
	private int type;
	private LoaderManager loaderManager;

	public NotificationAdapter(Context context,
			ArrayList<NotificationModel> notifications,
			LoaderManager loaderManager) {

		this.context = context;
		this.notifications = notifications;
		this.loaderManager = loaderManager;
		this.inflater = LayoutInflater.from(context);
		typeface = TypefaceUtils.getRamabhadra(context);
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A type of "message" in any letter case gives type 0, and anything else, such as "video",
		// gives 1.
		return notifications.get(position).getType().equalsIgnoreCase("message") ? 0
				: 1;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring two types makes the ListView hand back recycled views only of the same type,
		// so a reused holder always has the fields its branch below needs.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh holder is used only when a new row is inflated; a recycled row replaces it with
		// the holder stored in its tag.
		viewholder = new ViewHolder();
		type = getItemViewType(position);
		notificationModel = notifications.get(position);
		if (convertView == null) {
			// This uses the same test as getItemViewType, so the inflated layout always matches
			// the type used below.
			if (notificationModel.getType().equalsIgnoreCase("message")) {
				convertView = inflater.inflate(R.layout.notificationmessage,
						parent, false);
				viewholder.imageview = (ImageView) convertView
						.findViewById(R.id.messagelogo);
				viewholder.messagetitle = (TextView) convertView
						.findViewById(R.id.messagetitle);
				viewholder.messagedate = (TextView) convertView
						.findViewById(R.id.messagedate);
			} else {
				convertView = inflater.inflate(R.layout.notificationvideo,
						parent, false);
				viewholder.imageview = (ImageView) convertView
						.findViewById(R.id.videoimage);
				viewholder.videotitle = (TextView) convertView
						.findViewById(R.id.videotitle);
				viewholder.videodate = (TextView) convertView
						.findViewById(R.id.videotime);
			}

			// Storing the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Every row's icon is reset to the same drawable with a grey tint, which overwrites
		// whatever a recycled row showed.
		viewholder.imageview.setImageDrawable(parent.getResources()
				.getDrawable(R.drawable.news));
		viewholder.imageview.setColorFilter(Color.parseColor("#737373"));
		if (type == 0) {

			viewholder.messagetitle.setText(notificationModel.getTitletext());
			viewholder.messagetitle.setTypeface(typeface);
			viewholder.messagedate.setText(notificationModel.getDate());
			viewholder.messagedate.setTypeface(typeface);
		} else {

			// Video rows keep the layout's default typeface.
			viewholder.videotitle.setText(notificationModel.getVideoTitle());
			viewholder.videodate.setText(notificationModel.getDate());

		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView messagetitle;
		TextView messagedate;
		TextView videotitle;
		TextView videodate;
	}

	@Override
	public Loader<FetchResponse> onCreateLoader(int id, Bundle args) {

		String url = "http://newsfeed.example/studionapp/studion/latest_push_videos";
		FetchLoader dataLoader = new FetchLoader(context, url);
		// forceLoad starts the fetch right away instead of waiting for the loader to be started.
		dataLoader.forceLoad();
		return dataLoader;

	}

	@Override
	public void onLoadFinished(Loader<FetchResponse> loader,
			FetchResponse data) {

		// The list changes only for an HTTP 200 reply with a non-empty body; any other result
		// leaves it as it was.
		if (data != null && data.getResponseCode() == 200
				&& data.getResponse() != null && data.getResponse().length()>0) {
			ArrayList<NotificationModel> newmessages = STUDIONParsingHelper
					.ParseNotifications(data.getResponse());
			// If parsing yields nothing, no refresh is triggered.
			if (newmessages.size() > 0) {
				notifications.addAll(newmessages);
				notifyDataSetChanged();
			}
		}
		// The loader with id 7 is destroyed after every result, so a later initLoader with that id
		// runs a new fetch instead of returning the cached one.
		loaderManager.destroyLoader(7);
	}

	@Override
	public void onLoaderReset(Loader<FetchResponse> loader) {

	}

}
