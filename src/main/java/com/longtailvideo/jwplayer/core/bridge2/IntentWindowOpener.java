/*
 * Opens an ad click-through URL by turning it into an Intent and starting an activity from the
 * stored context. Parse and lookup failures are logged and swallowed, so callers never see an
 * exception.
 */
package com.longtailvideo.jwplayer.core.bridge2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.longtailvideo.jwplayer.events.listeners.WindowOpenHandler;

import java.net.URISyntaxException;

public final class IntentWindowOpener implements WindowOpenHandler
{

    private Context context;


    public IntentWindowOpener(Context context)
    {
        this.context = context;
    }


    public final void openWindow(String clickThruUrl)
    {
        try
        {
            // With flags 0, a plain URL yields a view intent on that URL.
            final Intent intent = Intent.parseUri(clickThruUrl, 0);
            // Only let browsable targets handle the intent, never an explicit component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);

        } catch (URISyntaxException e) {
            // Malformed URI: logged with the parser's message and no activity is started.
            Log.e("JWPlayerSDK", "Invalid URI: " + e.getMessage());
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // No installed activity accepts the intent; logged only.
            Log.e("JWPlayerSDK", "No activity to open URI: " + e.getMessage());
        }
    }

}
