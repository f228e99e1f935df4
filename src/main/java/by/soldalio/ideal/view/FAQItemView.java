/*
 * One FAQ row with a title, an HTML description and an indicator image, configured through one of
 * four setters that decide how the row reacts. The link models make links in the description
 * tappable. The intent model opens an activity on tap. The mail model shows the support address
 * and opens a mail chooser on tap. Every setter goes through setText, which hides the description
 * when it is empty.
 */
package by.soldalio.ideal.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.soldalio.ideal.R;

public class FAQItemView extends LinearLayout {
    private TextView itemNameTextView;
    private TextView descriptionTextView;
    private ImageView indicatorImageView;

    public FAQItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FAQItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FAQItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);
        descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        indicatorImageView = (ImageView) findViewById(R.id.indicatorImageView);
    }

    private void setText(String name, String description) {
        itemNameTextView.setText(name);
        // The description is parsed as HTML for display, but the emptiness check uses the raw
        // string, which must be non-null because equals is called on it.
        descriptionTextView.setText(Html.fromHtml(description));
        if (description.equals(""))
            descriptionTextView.setVisibility(GONE);
        else
            descriptionTextView.setVisibility(VISIBLE);
    }

    public void setLinkModel(String name, String description) {
        indicatorImageView.setVisibility(View.GONE);
        setText(name, description);
        // Linkify.ALL finds web addresses, emails, phone numbers and map addresses in the plain
        // text. setHtmlLinkModel skips this and relies only on anchors from the HTML.
        Linkify.addLinks(descriptionTextView, Linkify.ALL);
        // Without LinkMovementMethod, link spans are drawn but tapping them does nothing.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setHtmlLinkModel(String name, String description) {
        indicatorImageView.setVisibility(View.GONE);
        setText(name, description);
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setIntentModel(String name, final Class<? extends Activity> activity) {
        setText(name, "");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(activity);
            }
        });
    }

    public void setMailModel(String name) {
        indicatorImageView.setVisibility(View.GONE);
        // The address is wrapped in u tags so that Html.fromHtml renders it underlined.
        setText(name, "<u>" + getResources().getString(R.string.faq_mail) + "</u>");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailToSupport();
            }
        });
    }

    private void sendEmailToSupport() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links; the
        // subject is left empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getResources().getString(R.string.faq_mail), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        try {
            getContext().startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_mail_client_message), Toast.LENGTH_SHORT).show();
        }
    }

    private void startActivity(Class<? extends Activity> activity) {
        // No new-task flag is added, so the view's context must be an Activity for this start to
        // succeed.
        Intent i = new Intent(getContext(), activity);
        getContext().startActivity(i);
    }
}
