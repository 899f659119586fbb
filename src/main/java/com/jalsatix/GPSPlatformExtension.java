/*
 * Connects the app to Play Games: it answers "GPS…" commands through process and reports results
 * that arrive later through PlatformExtension.nativeResponse under the same command key. Login has
 * two stages: sign_in checks whether the user is already authenticated and may fall back to
 * interactive sign-in, then load_player fetches the current player into m_player. m_player is the
 * shared state that gates scores, achievements and the UI calls; each returns false or only logs
 * until login has finished, and stop() clears it. onActivityCreated has to run first, because
 * achievement, UI and resolution calls use the stored m_activity.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerRef;
import com.google.android.gms.internal.games_v2.zzaq;
import com.google.android.gms.internal.games_v2.zzay;
import com.google.android.gms.internal.games_v2.zzbw;
import com.google.android.gms.internal.games_v2.zzcv;
import com.google.android.gms.internal.games_v2.zzdq;
import com.google.android.gms.internal.games_v2.zzem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class GPSPlatformExtension extends PlatformExtension
{
    private final static String TAG = "GPGS";

    /**
     * Request codes passed with the launched intents and resolutions; the results come back
     * through Activity.onActivityResult.
     */
    private final static int RC_SIGN_IN = 9001;
    private final static int REQUEST_LEADERBOARD = 9002;
    private final static int REQUEST_ACHIEVEMENTS = 9003;
    private final static int REQUEST_RESOLVE_FRIENDS = 9004;
    private final static int REQUEST_RESOLVE_PLAYER = 9005;

    /**
     * Assigned only in onActivityCreated.
     */
    private Activity m_activity = null;
    /**
     * Non-null only after process_load_player has received a player; stop() resets it.
     */
    private Player m_player = null;

    public boolean is_available()
    {
        return true;
    }

    /**
     * True means the authentication check was started, not that the user is signed in; the outcome
     * arrives later as a GPSLogin nativeResponse. An exception while building the client returns
     * false, which process turns into "failed".
     */
    public boolean sign_in(boolean forceInteractive) {
        try
        {
            zzbw.zzb();
            zzcv gamesSignInClient = new zzcv(zzay.zza(zzbw.zzc()), zzaq.zza(zzbw.zzc()));
            // The lambda captures the same client so signInComplete can reuse it for interactive
            // signIn.
            gamesSignInClient.isAuthenticated().addOnCompleteListener((it) ->  signInComplete(forceInteractive,gamesSignInClient,it));
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "sign_in failed: " + e);
        }

        return false;
    }

    /**
     * Listener adapter that discards processFinishedTask's boolean.
     */
    private void handleSignInResultComplete(Task task)
    {
        processFinishedTask(task);
    }

    /**
     * An already successful task is handled right away and its outcome returned; any other task,
     * finished or not, gets a listener, and true then only means the result is pending.
     */
    private boolean handleSignInResult(@NotNull Task<AuthenticationResult> task) {
        if (task.isSuccessful()) {
            return processFinishedTask(task);
        } else {
            task.addOnCompleteListener((it) -> handleSignInResultComplete(it));
            return true;
        }
    }

    private void signInComplete(boolean forceInteractive, GamesSignInClient gamesSignInClient, Task task)
    {
        // If the silent check fails and forceInteractive is false, GPSLogin gets "failed", as an
        // unsuccessful interactive sign-in does.
        if (task.isSuccessful() && ((AuthenticationResult) task.getResult()).isAuthenticated() == true)
        {
            // Already authenticated silently, so interactive sign-in is skipped.
            load_player();
        }
        else if (forceInteractive)
        {
            Log.i(TAG, "signIn");
            // The boolean from handleSignInResult is ignored; the outcome travels only through
            // nativeResponse.
            handleSignInResult(gamesSignInClient.signIn());
        }
        else
        {
            PlatformExtension.nativeResponse("GPSLogin", "failed");
        }
    }

    private boolean processFinishedTask(@NotNull Task<AuthenticationResult> task)
    {
        try
        {
            // getResult(ApiException.class) rethrows an ApiException failure as that checked type
            // so its status code can be reported.
            AuthenticationResult result = task.getResult(ApiException.class);
            if (result!=null && result.isAuthenticated() == true)
            {
                load_player();
                return true;
            }
            else
            {
                PlatformExtension.nativeResponse("GPSLogin", "failed");
                Log.e(TAG, "sign_in failed");
                return false;
            }
        }
        catch (ApiException e)
        {
            Status status = e.getStatus();

            Log.e(TAG, "signIn failed: " + status.getStatusCode());
            // Sends JSON such as {"result":"failed","status":"<exception
            // text>","status_code":<code>}, unlike the plain "failed" sent elsewhere.
            sendLoginResponse("failed", e.toString(), status.getStatusCode());
            return false;
        }
    }

    /**
     * The player fetch completes asynchronously in process_load_player; a failure while building
     * the client is reported as failed JSON without status_code.
     */
    private void load_player()
    {
        try
        {
            Log.i(TAG, "load_player");
            zzbw.zzb();
            zzem client = new zzem(zzaq.zza(zzbw.zzc()));

            client.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NotNull Task<Player> task) {
                    process_load_player(task);
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "signIn failed: " + e.toString());
            sendLoginResponse("failed", e.toString(), null);
        }
    }

    /**
     * Fields that are null are left out, so ("failed", "x", null) gives
     * {"result":"failed","status":"x"}. If building the JSON throws, only the bare result string
     * is sent, so a GPSLogin receiver may get either a plain word or JSON.
     */
    private void sendLoginResponse(String result, String status, Integer statusCode)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("result", result);
            if (status != null)
                json.put("status", status);
            if (statusCode != null)
                json.put("status_code", statusCode);
            PlatformExtension.nativeResponse("GPSLogin", json.toString());
        }
        catch (Exception e)
        {
            PlatformExtension.nativeResponse("GPSLogin",result);
        }
    }

    private void process_load_player(Task<Player> task)
    {
        try
        {
            // Assigned before the null check, so a null result also leaves m_player null and login
            // counts as failed.
            m_player = task.getResult(ApiException.class);

            if (m_player==null)
            {
                PlatformExtension.nativeResponse("GPSLogin","failed");
            }
            else {
                PlatformExtension.nativeResponse("GPSLogin", "success");
            }
        }
        catch (ResolvableApiException e)
        {
            Log.e(TAG, "signIn failed, resolvable: " + e.toString());

            try {
                // Opens the user-facing resolution with REQUEST_RESOLVE_PLAYER, but the next line
                // reports failure right away, whatever the resolution later does.
                e.getStatus().startResolutionForResult(m_activity, REQUEST_RESOLVE_PLAYER);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            sendLoginResponse("failed", e.toString(), null);
        }
        catch (ApiException e)
        {
            Status status = e.getStatus();

            int status_code = status.getStatusCode();

            Log.e(TAG, "signIn failed: " + status.getStatusCode() + "/" + status_code);
            sendLoginResponse("failed", e.toString(), status_code);
        }
    }

    /**
     * Returns {"id","name"} plus "avatar" only when m_player.hasIconImage() is true, or null when no player
     * is loaded or building the JSON fails.
     */
    public String get_player()
    {
        try
        {
            if (m_player == null)
            {
                return null;
            }

            JSONObject json = new JSONObject();
            json.put("id", m_player.getPlayerId());
            json.put("name", m_player.getDisplayName());
            if (m_player.hasIconImage())
            {
                json.put("avatar", m_player.getIconImageUri().toString());
            }
            return json.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG, "get_player() failed! " + e);
            return null;
        }
    }

    /**
     * scores maps leaderboard id to score, e.g. {"board":1500} submits 1500 to "board". getLong
     * also accepts numeric strings. A value it cannot convert throws partway through, so keys
     * already submitted stay submitted and the method returns false.
     */
    public boolean send_scores(String scores)
    {
        try
        {
            if (m_player == null)
                return false;
            zzbw.zzb();
            LeaderboardsClient client = new zzdq(zzaq.zza(zzbw.zzc()));
            JSONObject json = new JSONObject(scores);

            Iterator<String> iter = json.keys();
            while(iter.hasNext())
            {
                String leaderboard_id = iter.next();
                long score = json.getLong(leaderboard_id);
                Log.i(TAG,"send_scores : " + leaderboard_id + "->" + score);
                // The submit call's result is not checked, so true only means every score was
                // handed over, not that any was accepted.
                client.submitScore(leaderboard_id,score);
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "send_scores() failed! " + e);
        }

        return false;
    }


    /**
     * params maps achievement id to a step count, e.g. {"ach":5} sets "ach" to 5 steps. The same
     * partial-failure rule as send_scores applies.
     */
    public boolean send_step_achievements(String params)
    {
        try {
            if (m_player == null)
                return false;

            AchievementsClient client = PlayGames.getAchievementsClient(m_activity);
            JSONObject json = new JSONObject(params);

            Iterator<String> iter = json.keys();
            while(iter.hasNext())
            {
                String id = iter.next();
                int steps = json.getInt(id);
                Log.i(TAG,"set steps: " + id + " = " + steps);
                client.setSteps(id,steps);
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "send_step_achievements failed " + e);
        }

        return false;
    }

    /**
     * Only the keys are used; {"a":true,"b":0} unlocks both "a" and "b", whatever their values.
     */
    public boolean send_unlock_achievements(String params)
    {
        try {
            if (m_player == null)
                return false;

            AchievementsClient client = PlayGames.getAchievementsClient(m_activity);


            JSONObject json = new JSONObject(params);

            Iterator<String> iter = json.keys();
            while(iter.hasNext())
            {
                String id = iter.next();
                Log.i(TAG,"unlock achievement: " + id);
                client.unlock(id);
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "send_unlock_achievements failed " + e);
        }

        return false;
    }

    /**
     * Values are treated as progress and only those of 100 or more unlock. {"a":100,"b":99}
     * unlocks "a" and silently skips "b", and the method still returns true.
     */
    public boolean send_achievements(String achievements)
    {
        try
        {
            if (m_player == null)
                return false;

            AchievementsClient client = PlayGames.getAchievementsClient(m_activity);
            JSONObject json = new JSONObject(achievements);

            Iterator<String> iter = json.keys();
            while(iter.hasNext())
            {
                String achievement_id = iter.next();
                long value = json.getLong(achievement_id);
                if (value >= 100)
                {
                    Log.i(TAG,"send_achievements : " + achievement_id);
                    client.unlock(achievement_id);
                }
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "send_scores() failed! " + e);
        }

        return false;
    }

    /**
     * Sends a JSON array of {"name","id"} objects, plus "avatar" when the friend has an icon.
     * Every failure path sends "[]", so the receiver cannot tell an error from an empty friend
     * list.
     */
    private void process_load_friends(Task<AnnotatedData<PlayerBuffer>> task)
    {
        try
        {
            AnnotatedData<PlayerBuffer> data = task.getResult(ApiException.class);
            PlayerBuffer buffer = data.get();

            JSONArray array = new JSONArray();

            int count = buffer.getCount();
            Log.i(TAG,"process_load_friends: " + count);

            for (int i=0;i<count;++i)
            {
                // Reads row i of the buffer's data holder directly instead of copying the player.
                PlayerRef ref = new PlayerRef(buffer.mDataHolder,i);

                JSONObject item = new JSONObject();
                item.put("name", ref.getDisplayName());
                item.put("id", ref.getPlayerId());
                if (ref.hasIconImage())
                {
                    item.put("avatar", ref.getIconImageUri().toString());
                }
                array.put(item);
            }

            PlatformExtension.nativeResponse("GPSGetFriends",array.toString());
        }
        catch (ResolvableApiException e)
        {
            Log.e(TAG, "process_load_friends() failed, resolvable");
            try
            {
                // The resolution is started, but "[]" is still sent at once, so its outcome never
                // reaches GPSGetFriends.
                e.getStatus().startResolutionForResult(m_activity, REQUEST_RESOLVE_FRIENDS);
            }
            catch (Exception ex)
            {
                Log.e(TAG, ex.toString());
            }
            PlatformExtension.nativeResponse("GPSGetFriends","[]");
        }
        catch (Exception e)
        {
            Log.e(TAG, "process_load_friends() failed! " + e.toString());
            PlatformExtension.nativeResponse("GPSGetFriends","[]");
        }

    }

    public boolean get_friends()
    {
        try
        {
            Log.i(TAG,"get_friends");
            zzbw.zzb();
            zzem client = new zzem(zzaq.zza(zzbw.zzc()));

            // Only this single load is made and no further pages are requested, so GPSGetFriends
            // carries only what this call returns.
            Task<AnnotatedData<PlayerBuffer>> task = client.loadFriends(100,false);

            // A task that has already succeeded is processed inline; otherwise the listener
            // delivers the result. Either way true makes process answer "progress".
            if (task.isSuccessful())
            {
                process_load_friends(task);
            }
            else
            {
                task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerBuffer>>() {
                    @Override
                    public void onComplete(@NotNull Task<AnnotatedData<PlayerBuffer>> task) {
                        process_load_friends(task);
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"get_friends() failed! " + e);
            return false;
        }

        return true;
    }

    /**
     * m_player is left set, so the gated calls keep working after GPSLogout.
     */
    public void logout()
    {
        Log.w(TAG,"logOut not supported!");
    }

    /**
     * Same shape as get_friends: handle a task that has already succeeded now, otherwise wait for
     * completion.
     */
    public void process_ui(Task<Intent> task, int code)
    {
        if (task.isSuccessful())
        {
            show_ui(task,code);
        }
        else
        {
            task.addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {
                    show_ui(task,code);
                }
            });
        }
    }

    /**
     * code becomes the request code of startActivityForResult. A null intent launches nothing, and
     * an ApiException is only logged, so the caller is never told.
     */
    public void show_ui(Task<Intent> task,int code)
    {
        try
        {
            Intent intent = task.getResult(ApiException.class);

            if (intent != null)
            {
                m_activity.startActivityForResult(intent, code);
            }
        }
        catch (ApiException e)
        {
            Log.e(TAG,"failed getResult for show_ui" + e.toString());
        }
    }

    /**
     * Only "leaderboards" and "achievements" do anything; any other value is ignored, yet process
     * still answers "success". A null ui throws inside the try and is only logged.
     */
    public void show_ui(String ui)
    {
        try
        {
            if (m_player == null)
            {
                Log.e(TAG,"show_ui() failed! not connected");
                return;
            }

            if (ui.equals("leaderboards"))
            {
                zzbw.zzb();
                LeaderboardsClient client =  new zzdq(zzaq.zza(zzbw.zzc()));

                Task<Intent> intentTask = client.getAllLeaderboardsIntent();
                process_ui(intentTask,REQUEST_LEADERBOARD);
            }
            else if (ui.equals("achievements"))
            {
                AchievementsClient client = PlayGames.getAchievementsClient(m_activity);
                Task<Intent> intentTask = client.getAchievementsIntent();
                process_ui(intentTask,REQUEST_ACHIEVEMENTS);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"show_ui() failed! " + e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle data)
    {
        // Stored for later achievement, UI and resolution calls; commands that run before this see
        // a null activity.
        this.m_activity = activity;
        zzbw.zza(activity.getApplicationContext());
    }

    /**
     * Clears the player, so the gated calls return false until the next completed login.
     */
    public void stop()
    {
        m_player = null;
    }

    /**
     * Unknown commands return null so Activity.processPlatformExtension moves on to the next
     * extension. "progress" means the real result follows through nativeResponse, and only the
     * param "force_ui" allows interactive login.
     */
    @Override
    public String process(Activity activity,String command,String param)
    {
        if (command.equals("GPSLogin"))
        {
            if (!sign_in(param.equals("force_ui")))
                return "failed";
            else
                return "progress";
        }
        else if (command.equals("GPSGetPlayer"))
        {
            // With no player loaded this returns null, so Activity also offers GPSGetPlayer to
            // later extensions before giving up.
            return get_player();
        }
        else if (command.equals("GPSSendScores"))
        {
            if (send_scores(param))
                return "success";
            else
                return "failed";
        }
        else if (command.equals("GPSSendAchievements"))
        {
            if (send_achievements(param))
                return "success";
            else
                return "failed";
        }
        else if (command.equals("GPSSendAchievementsUnlock"))
        {
            if (send_unlock_achievements(param))
                return "success";
            else
                return "failed";
        }
        else if (command.equals("GPSSendAchievementSteps"))
        {
            if (send_step_achievements(param))
                return "success";
            else
                return "failed";
        }
        else if (command.equals("GPSLogout"))
        {
            logout();
            return "success";
        }
        else if (command.equals("GPSGetFriends"))
        {
            if (!get_friends())
                return "failed";
            else
                return "progress";
        }
        else if (command.equals("GPSShowUI"))
        {
            show_ui(param);
            return "success";
        }

        return null;
    }

}
