/*
 * Feeds CommentItem objects to a list view: the count, items and ids come straight from the held
 * list, and getView fills one row layout per position with the title, the comment text, and the
 * name plus date.
 */
package app.comments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltevex.meteotunisiearabic.R;

import comments.CommentItem;

import java.util.List;

/**
 * Adapts a list of comments for a list view. The list is held by reference, not copied.
 */
public class CommentAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Created lazily from the activity on the first getView call, then reused for every row.
	 */
	private LayoutInflater inflater;
	private List<CommentItem> comments;

	public CommentAdapter(Activity activity, List<CommentItem> comments) {

		this.activity = activity;
		this.comments = comments;

	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int location) {
		return comments.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is; a new row is inflated without a parent.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.comments_list_row, null);

		TextView title = convertView.findViewById(R.id.title);
		TextView comment = convertView.findViewById(R.id.comment_text);
		TextView commentName = convertView.findViewById(R.id.comment_name);

		CommentItem item = comments.get(position);
		title.setText(item.getTitle());
		comment.setText(item.getComment());
		// Name and date are joined by two spaces, so name A and date B show as "A  B".
		commentName.setText(item.getName() + "  " + item.getDate());

		return convertView;
	}

}
