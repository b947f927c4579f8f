/*
 * Shows the sign-up notice. Opening the page sets the title and makes the confirm button switch to
 * the sign-up page. It also wires the back button and fills the note view with a raw text resource
 * rendered as HTML. Any failure while loading the note is printed and leaves the rest of the page
 * working.
 */
package com.zalteno.airlines.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.io.InputStream;

/**
 * PageMemberServiceNotice
 */
public class PageMemberServiceNotice extends PageBase implements View.OnClickListener
{
	private final static String TAG = "PageMemberServiceNotice";
	
	public PageMemberServiceNotice(int aViewId, int aPageType) 
	{
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
		// Nothing to do
	}

	@Override
	public void onPageOpened()
	{
		super.onPageOpened();
		
		this.setTitle(this.getActivity().getString(R.string.member_service_sign_up));

		Button btnZone = (Button) this.getActivity().findViewById(R.id.comfirm);
		btnZone.setText(this.getI18nResourceString(R.string.member_service_notice_label_1));
		
		btnZone.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_SIGN_UP, false);
			}
		});
		
		// 2. adjust menu item
		Button btnSide = (Button) this.getActivity().findViewById(R.id.left_item);
		
		btnSide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onPageBack();
			}
		});
		
		btnSide.setText(this.getI18nResourceString(R.string.command_back));
		btnSide.setVisibility(View.VISIBLE);
		
		try 
		{
			this.showNote();
		} 
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	private void showNote() throws Exception
	{
		TextView txtHelp = (TextView) this.getActivity().findViewById(R.id.note);
		
		// The resource is read in one call into a buffer sized by available(), and the stream is
		// closed in finally even when reading throws.
		InputStream in_s = getActivity().getResources().openRawResource(R.raw.notice_10);
		
		byte[] notice_bytes;
		try
		{
			notice_bytes = new byte[in_s.available()];
			
			in_s.read(notice_bytes);
		}
		finally
		{
			in_s.close();
		}
		
		System.out.println(new String(notice_bytes));
		// The link movement method makes links in the rendered HTML respond to taps.
		txtHelp.setMovementMethod(LinkMovementMethod.getInstance());
		
		// decode as utf-8 and turn line breaks into html breaks.
		String text = new String(notice_bytes, "utf-8").replaceAll("(\\r\\n)", "<br/>");
		
		// Lone \n breaks left over after the \r\n pass also become <br/>. For example, "a\r\nb\nc"
		// becomes "a<br/>b<br/>c". Replacing \r\n first turns each CRLF into one break instead of
		// a stray \r plus a break.
		text = text.replaceAll("(\\n)", "<br/>");
		
		txtHelp.setText(Html.fromHtml(text));
	}
	
	@Override
	public void onPageBack() {
		
		super.onPageBack();
	}

	@Override
	public void onClick(View arg0) 
	{
		
	}

	@Override
	public void onRefreshPage()
	{
		
	}

	@Override
	public void onRestorePage()
	{
		
	}

}
