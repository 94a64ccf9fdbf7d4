/*
 * Shows a tree of Node objects as a flat Android list with one row per visible node, optional
 * check marks and message and call actions for people. The constructor walks each root depth-first
 * into two lists: cache keeps every node, and all holds the rows currently shown and is read by
 * getCount, getItem and getView. filterNode and setExpandLevel rebuild all from cache. They drop
 * nodes hidden by collapse and, in department-only mode, nodes flagged as people. Check changes go
 * through checkNode, and each tap reports the checked nodes to the registered listener.
 */
package com.eltavik.emaster.addressbook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.fragment.FraguserDetail;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeAdapter extends android.widget.BaseAdapter
{
	/**
	 * Rows currently displayed; positions passed to ExpandOrCollapse and getView index this list.
	 */
	private List<Node> all = new ArrayList<Node>();
	/**
	 * Every node ever added, in pre-order, so rebuilding all from it keeps parents ahead of their
	 * children.
	 */
	private List<Node> cache = new ArrayList<Node>();

	private LayoutInflater layoutInflater;
	/**
	 * -1 means no icon was supplied, and getView then leaves the flag image as it is.
	 */
	private int expandIcon = -1, collapseIcon = -1;
	boolean foldercheck;
	boolean hasCheckBox, ischeck, issingle, nolyDepartment;
	private Context con;
	Context content;
	private RequestQueue queue;
	private JsonObjectRequest jsonObjectRequest;
	private ImageLoader imageloader;
	/**
	 * Lets the anonymous click listeners call back into this adapter instance.
	 */
	private TreeAdapter tree = this;

	public class ViewItem
	{
		private TextView catalog,title,phone,msg;
		private ImageView check, flagIcon;
		private LinearLayout root;
		private ExpandImageView icon;
	}

	public interface click
	{
		public void click(List<Node> list);
	}

	click clickListener;

	/**
	 * addNode fills all as well as cache, so until filterNode or setExpandLevel runs, every node
	 * is shown, including collapsed children and people.
	 */
	public TreeAdapter(Context ctx, List<Node> rootnodes, boolean ischeck, boolean issingle)
	{
		this.con = ctx;
		this.ischeck = ischeck;
		this.issingle = issingle;
		queue = Volley.newRequestQueue(ctx);
		layoutInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageloader = ImageLoaderFactory.create(ctx);
		for (int i = 0; i < rootnodes.size(); i++)
		{
			addNode(rootnodes.get(i));
		}
	}
	
	/**
	 * Refilters at once, so switching the mode hides or restores person rows without further
	 * calls.
	 */
	public void setNolyDepartment(boolean nolyDepartment){
		this.nolyDepartment = nolyDepartment;
		filterNode();
		notifyDataSetChanged();
	}

	/**
	 * Adds the node and then each child recursively. Roots A(B(D), C) give A, B, D, C. Nothing
	 * checks for duplicates, so adding the same node twice yields two rows.
	 */
	public void addNode(Node node)
	{
		all.add(node);
		cache.add(node);
		if (!node.isLeaf())
		{
			for (int i = 0; i < node.getChildrens().size(); i++)
			{
				addNode(node.getChildrens().get(i));
			}
		}

	}

	public void setCollapseAndExpandIcon(int expandIcon, int collapseIcon)
	{
		this.collapseIcon = collapseIcon;
		this.expandIcon = expandIcon;
	}

	/**
	 * In department-only mode people are skipped and nothing cascades. Otherwise the state spreads
	 * to all descendants unless folder mode is on.
	 */
	public void checkNode(Node n, boolean isChecked)
	{
		if (n.isIspeople() && nolyDepartment) {
			return;
		}
		n.setChecked(isChecked);
		if(!nolyDepartment && !foldercheck){
			for (int i = 0; i < n.getChildrens().size(); i++)
			{
				checkNode(n.getChildrens().get(i), isChecked);
			}
		}
	}

	/**
	 * Scans cache rather than all, so checked nodes inside collapsed branches are still returned.
	 */
	public List<Node> getSelectedNode()
	{
		List<Node> checks = new ArrayList<Node>();
		for (int i = 0; i < cache.size(); i++)
		{
			Node n = cache.get(i);
			if (n.isChecked())
			{
				checks.add(n);
			}
		}
		return checks;
	}
   
	public void setCheckBox(boolean hasCheckBox)
	{
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * location is an index into all. An out-of-range value makes all.get throw before the null
	 * check runs.
	 */
	public void ExpandOrCollapse(int location)
	{
		Node n = all.get(location);
		if (n == null || n.isLeaf())
		{
			return;
		}
		n.setExplaned(!n.isExplaned());
		filterNode();
		notifyDataSetChanged();
	}

	/**
	 * Nodes above level are expanded, nodes at level are collapsed, and deeper nodes are left out.
	 * With level 1, roots open, level-1 rows show closed, and level-2 rows are hidden. Unlike
	 * ExpandOrCollapse, this does not notify the list.
	 */
	public void setExpandLevel(int level)
	{
		all.clear();
		for (int i = 0; i < cache.size(); i++)
		{
			Node n = cache.get(i);
			if (n.getLevel() <= level)
			{
				if (n.getLevel() < level)
				{
					n.setExplaned(true);

				} else
				{
					n.setExplaned(false);
				}
				System.out.println(n.getTitle()+"**"+n.isIspeople()+"**"+ nolyDepartment);
				if(!n.isIspeople()) all.add(n);
				else {
					if(!nolyDepartment) all.add(n);
				}
			}
		}
	}

	public void filterNode()
	{
		all.clear();
		for (int i = 0; i < cache.size(); i++)
		{
			Node n = cache.get(i);
			// A node stays when isParentCollapsed reports false; roots stay regardless.
			if (!n.isParentCollapsed() || n.isRoot())
			{
				System.out.println(n.getTitle()+"**"+n.isIspeople()+"**"+ nolyDepartment);
				if(!n.isIspeople()) all.add(n);
				else {
					if(!nolyDepartment) all.add(n);
				}
			}
		}
	}

	@Override
	public int getCount()
	{

		return all.size();
	}

	@Override
	public Object getItem(int location)
	{
		return all.get(location);
	}

	@Override
	public long getItemId(int location)
	{
		// The id is the row position, so ids shift whenever filtering changes the visible rows.
		return location;
	}
 
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int location, View view, ViewGroup viewgroup)
	{
		ViewItem vi;
		if (view == null)
		{
			// The text, typeface and colour setup runs only when a row is first inflated. Recycled
			// rows reuse the holder stored in the tag.
			view = layoutInflater.inflate(R.layout.tree_item, null);
			vi = new ViewItem();
			vi.flagIcon = (ImageView) view.findViewById(R.id.tree_item_icon);
			vi.phone = (TextView) view.findViewById(R.id.tree_item_phone);
			vi.msg = (TextView) view.findViewById(R.id.tree_item_msg);
			vi.check = (ImageView) view.findViewById(R.id.tree_item_check);
			vi.msg.setText(R.string.msg);
			vi.msg.setTypeface(AppUtil.gettypeface(con));
			vi.phone.setText(R.string.phone);
			vi.phone.setTypeface(AppUtil.gettypeface(con));
			vi.phone.setTextColor(con.getResources().getColor(R.color.bule_title));
			vi.root = (LinearLayout) view.findViewById(R.id.tree_item_root);
			vi.phone.setVisibility(View.GONE);
			vi.icon = (ExpandImageView) view.findViewById(R.id.tree_item_network_image_view);
			vi.title = (TextView) view.findViewById(R.id.tree_item_name);
			view.setTag(vi);
		} else
		{
			vi = (ViewItem) view.getTag();
		}
		final Node n = all.get(location);
		if (!ischeck)
		{
			vi.check.setVisibility(View.GONE);
		}
		if (n != null)
		{
			if (n.isChecked())
			{
				vi.check.setImageResource(R.drawable.menu_icon5);
			} else
			{
				vi.check.setImageResource(R.drawable.menu_icon_2);
			}
			
			vi.check.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (issingle)
					{
						// single selection: toggle every other selected node before toggling this one
						List<Node>temp= getSelectedNode();
						// getSelectedNode returns only checked nodes, so this unchecks every other
						// selection, cascading to their children unless folder mode stops it. Then
						// the tapped node is toggled.
						for(Node m:temp){
							if (!m.getCurId().equals(n.getCurId()))
							{
								checkNode(m, !m.isChecked());
							}
						}
						checkNode(n, n.isChecked() ? false : true);
					}
					else{
						checkNode(n, n.isChecked() ? false : true);
					}
					tree.notifyDataSetChanged();

					if (clickListener != null)
					{
						clickListener.click(getSelectedNode());
					}
				}
			});
			
				// Resets per-row state first, because a recycled view may still carry the
				// visibility or listeners of another node.
				vi.msg.setVisibility(View.GONE);
				vi.phone.setVisibility(View.GONE);
				vi.title.setOnClickListener(null);
			
			
			// Rows whose leaf has a non-empty URL get the avatar and actions. The image address is
			// looked up by id in MapAllMembers, not taken from n.getUrl, and the placeholder shows
			// until it loads.
			if (n.isLeaf()&&!n.getUrl().equals(""))
			{
				vi.flagIcon.setVisibility(View.INVISIBLE);
				vi.icon.setImageResource(R.drawable.address_list_down);
				vi.icon.loadImage(imageloader, MapAllMembers.getInstance().getApproverInfo(n.getCurId()).getUrl(), R.drawable.address_list_down);
				
				vi.icon.setVisibility(View.VISIBLE);
					vi.msg.setVisibility(View.VISIBLE);
					vi.phone.setVisibility(View.VISIBLE);

				vi.msg.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						final Intent in = new Intent();
						in.putExtra("id", n.getCurId());
						in.putExtra("url", C.CHAT_PRIVATE);
						in.putExtra("name", n.getTitle());
						in.putExtra("Revice", n.getCurId());
						in.setClass(con, UiMessage.class);
						con.startActivity(in);
					}
				});
				vi.phone.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Fetches the user detail by appending the id to the API path. A
						// PhoneNumber of "-1" or "null" produces a toast, and any other value
						// opens the dialer with "tel:" plus the number. A missing key ends in the
						// JSONException print, and the error listener does nothing.
						jsonObjectRequest = new JsonObjectRequest(C.api.userdetail + n.getCurId(), null, new Response.Listener<JSONObject>()
						{

							@Override
							public void onResponse(JSONObject response)
							{
								String phone;
								try{
								phone  = response.getString("PhoneNumber");
								if(phone.equals("-1")){
									((BaseUi) con).toast("无法获得电话号码，请检查网络");
								}else if (phone == null || "null".equals(phone)) {
									((BaseUi) con).toast("电话号码不存在");
								} else {
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
									con.startActivity(intent);
								}
							}catch(JSONException e){
							e.printStackTrace();}				
						}
						}, new Response.ErrorListener()
						{

							@Override
							public void onErrorResponse(VolleyError error)
							{
							}

						});
						queue.add(jsonObjectRequest);
					}
				});
				// The signed-in user's own row gets no message or call buttons.
				if(n.getCurId().equals(User.userid)){
					vi.msg.setVisibility(View.GONE);
					vi.phone.setVisibility(View.GONE);
				}
				if (!n.isIspeople())
				{
					vi.icon.setVisibility(View.GONE);
				} else
				{
					// In browse mode the check mark is hidden, and tapping the avatar opens the
					// member detail screen with type "2".
					if (!ischeck)
					{
						vi.check.setVisibility(View.GONE);
						vi.icon.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								final Intent in = new Intent();
								in.putExtra("id", n.getCurId());
								in.putExtra("type", "2");
								in.putExtra("url", MapAllMembers.getInstance().getMembersById(n.getCurId()).getUrl());
								
								in.setClass(con, FraguserDetail.class);
								con.startActivity(in);
								
							}
						});
					}
				}
			} else
			{
				// In single-select mode with cascading checks, folder rows lose their check
				// listener, so only people can be picked.
				if (issingle && !nolyDepartment && !foldercheck)
				{
					vi.check.setOnClickListener(null);
				}
				vi.icon.setVisibility(View.GONE);
				vi.flagIcon.setVisibility(View.VISIBLE);

				if (n.isExplaned())
				{
					if (expandIcon != -1)
					{
						vi.flagIcon.setImageResource(expandIcon);
					}
				} else
				{
					if (collapseIcon != -1)
					{
						vi.flagIcon.setImageResource(collapseIcon);
					}
				}
			}

			vi.title.setText(n.getTitle());
			// Indents 30 pixels per level, so a level-2 node starts 60 pixels in.
			view.setPadding(n.getLevel() * 30, 3, 3, 3);
		}
		// In check mode the message and phone actions are hidden on every row, overriding the
		// person branch above.
		if (ischeck) {
			vi.msg.setVisibility(View.GONE);
			vi.phone.setVisibility(View.GONE);
		}

		return view;

	}

	public void setischeck(List<SortModel> list)
	{

	}

	public TreeAdapter getcontent()
	{
		return tree;
	}

	public void setclick(click clickListener)
	{
		this.clickListener = clickListener;

	}

	/**
	 * When true, checkNode marks only the tapped node and does not cascade to its children.
	 */
	public void setfolder(boolean check)
	{
		foldercheck = check;

	}

}
