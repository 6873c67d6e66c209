/*
 * Shows each Gedicht as a shortened one-row preview and opens ViewGedichtActivity when a row is
 * tapped. The tap passes the row position and the hosting activity's "modus" extra. The preview
 * length is estimated from how wide the full text would render compared with the screen width. The
 * context must be an Activity, because it is cast to one for inflation, for the intent and for the
 * display.
 */
package de.brivato.bettersexfacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brivato.bettersexfacts.dto.Gedicht;

import java.util.List;

public class GedichtListAdapter extends ArrayAdapter<Gedicht> {

	Context ctx;
	List<Gedicht> gedichte;

	public GedichtListAdapter(Context context, List<Gedicht> gedichte) {
		super(context, R.layout.listitem, gedichte);
		ctx = context;
		this.gedichte = gedichte;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// initialize view if null
		if (convertView == null) {
			// inflate view from layout
			convertView = ((Activity) ctx).getLayoutInflater().inflate(
					R.layout.listitem, null);

			// initialize holder class
			ListHolder lh = new ListHolder();

			// find items by id
			lh.title = (TextView) convertView.findViewById(R.id.itemtitle);
			// The holder is stored as the tag, so recycled rows reuse the TextView without another
			// findViewById.
			convertView.setTag(lh);
		}

		String content = gedichte.get(position).getContent();
		TextView textView = ((ListHolder) convertView.getTag()).title;
		content = getPreview(content, textView);

		textView.setText(content);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sIntent = new Intent(ctx, ViewGedichtActivity.class);
				// The extra named "json" carries the int list position, not JSON text.
				sIntent.putExtra("json", position);
				sIntent.putExtra("modus", ((Activity) ctx).getIntent()
						.getIntExtra("modus", 0));

				ctx.startActivity(sIntent);
			}
		});
		return convertView;
	}

	/**
	 * Estimates the line count as the measured text width in pixels divided by the display width
	 * in pixels. Example: text 2400 px wide on a 720 px display gives about 3.33.
	 */
	private double getLines(String text, TextView textView) {
		float textWidth = textView.getPaint().measureText(text);
		Display display = ((Activity) ctx).getWindowManager()
				.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		return textWidth / width;
	}

	private String getPreview(String text, TextView textView) {
		double lines = getLines(text, textView);
		// Clamping to 2 keeps charFactor at least 1.33, so short texts still lose about a quarter
		// of their characters.
		if (lines < 2)
			lines = 2;
		double charFactor = lines / 1.5;
		// Example: 3.33 lines gives a factor of 2.22, so a 300-character text keeps its first 135
		// characters.
		int chars = (int) (text.length() / charFactor);
		String newContent = text.substring(0, chars);
		// Walks back to the last space so no word is cut in half. Index 0 is excluded, and if no
		// space is found, the hard cut is kept.
		for (int i = newContent.length() - 1; i > 0; i--) {
			if (newContent.charAt(i) == ' ') {
				newContent = newContent.substring(0, i);
				break;
			}
		}
		return newContent + " ...";
	}
}
