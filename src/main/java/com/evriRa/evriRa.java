/*
 * Main screen: it creates the database on start, shows the number of enabled users, and offers a
 * beacon on/off check box and a maximum GPS minutes field backed by the Settings table. A
 * navigation drawer opens the user list, history, GPS location or an email feedback form. Each
 * database helper creates its own DatabaseHelper, runs one select or update and closes it, so no
 * connection stays open between calls. Read helpers take select's List, call toString and cut off
 * the first and last characters, so a single value such as [T] comes back as T.
 */
package com.evriRa;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrinor.evriRa.R;

import java.io.IOException;
import java.util.List;

public class evriRa extends ActionBarActivity {
	  private DrawerLayout mDrawerLayout;
      private ListView mDrawerList;
      private ActionBarDrawerToggle mDrawerToggle;
	  private CharSequence mDrawerTitle;
	  private CharSequence mTitle;
	  private String[] mDrawerTitles;
	  ActionBar actionBar;
	  /**
	   * Handle on the same cbListen box, so the drawer callback can raise it again.
	   */
	  CheckBox chk;
      /**
       * These constants are drawer positions and must follow the order of R.array.drawer_array,
       * because selectItem switches on the clicked position.
       */
      private static final int MENU_Users = 0;
      private static final int MENU_History = 1;
      private static final int MENU_GPSLOCATION = 2;
      private static final int MENU_FEEDBACK = 3;
 


	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
                
        // An IOException from createDataBase is caught and ignored, so setup carries on. In that
        // case the close call is skipped.
        DatabaseHelper myDbHelper = new DatabaseHelper(this);
        //create the database 
        try { myDbHelper.createDataBase();
		myDbHelper.close();
         } catch (IOException ioe) {
        }

    	CheckBox cbListen = (CheckBox) findViewById(R.id.cbListen);
    	TextView txtEnabledUsers = (TextView) findViewById(R.id.edtUsersEnabled);
    	TextView txtMaxGPSMinute = (TextView) findViewById(R.id.EdtMaxMinutes);
    	// The stored value is written before the TextWatcher is attached further down, so filling
    	// the field here does not trigger a save.
    	txtMaxGPSMinute.setText(getGPSMaxMinutes());
    	txtEnabledUsers.setFocusable(false);
    	txtEnabledUsers.setText(this.enabledUsers());
    	
		chk = (CheckBox) findViewById(R.id.cbListen);
		
		final ImageView image = (ImageView) findViewById(R.id.satellite);
		Animation fly = AnimationUtils.loadAnimation(this,R.anim.satellite_fly);
		fly.setRepeatMode(Animation.REVERSE);
		image.startAnimation(fly);
 
      cbListen.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v) {
              // Perform action on click
        	  if (cbListen.isChecked()){
        		  Toast.makeText(getBaseContext(), "Droid Beacon Enabled", Toast.LENGTH_SHORT).show();
        		  // Stores "T" or "F", the same form that isBeaconEnabled reads back when the
        		  // screen is created.
        		  setBeaconStatus("T");
        	  }
        	  else{
        		  Toast.makeText(getBaseContext(), "Droid Beacon Disabled", Toast.LENGTH_SHORT).show();
        		  setBeaconStatus("F");
        	  }
          }
          });      
      
		EditText edtMaxMinutes = (EditText) findViewById(R.id.EdtMaxMinutes);
		edtMaxMinutes.addTextChangedListener(new TextWatcher(){

          public void afterTextChanged(Editable s) {
        	  TextView txtMaxGPSMinute = (TextView) findViewById(R.id.EdtMaxMinutes);
        	  if (txtMaxGPSMinute.getText().toString().length()>0) {
        		  // Text longer than two characters is replaced by "10"; typing "120", for
        		  // example, becomes "10". That setText re-enters this watcher, which saves "10",
        		  // and the outer call then parses "10" and saves it again. Values of zero, such
        		  // as "0" or "00", are not saved.
        		  if (txtMaxGPSMinute.getText().toString().length()>2) txtMaxGPSMinute.setText("10");
        		  if (Integer.parseInt(txtMaxGPSMinute.getText().toString())>0)
        			  setGPSMaxMinutes(txtMaxGPSMinute.getText().toString());
        	  }
          }

          public void beforeTextChanged(CharSequence s,
                  int start, int count, int after) {
          }

          public void onTextChanged(CharSequence s, int start,
                  int before, int count) {
          }});
      
        // setChecked does not fire the OnClickListener, so restoring the stored state here writes
        // nothing back.
        if (isBeaconEnabled().contentEquals("T"))
        	cbListen.setChecked(true);
        else
        	cbListen.setChecked(false);

        // get the ActionBar so you can control it
        actionBar = getSupportActionBar();
		mTitle = mDrawerTitle = getTitle();
		mDrawerTitles = getResources().getStringArray(R.array.drawer_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// set up the drawer's list view with items and click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			
			// Raises the whole drawer layout while the drawer is being dragged. onDrawerClosed
			// then raises the check box and minutes field again so they sit on top once the drawer
			// is away.
			public void onDrawerSlide (View drawerView, float slideOffset) {
				mDrawerLayout.bringToFront();
				super.onDrawerSlide(drawerView,slideOffset);
			}
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				chk.bringToFront();
				TextView txtMaxGPSMinute = (TextView)findViewById(R.id.EdtMaxMinutes) ; 
				txtMaxGPSMinute.bringToFront();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				mDrawerLayout.bringToFront();
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);


    }
    
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
      }
    
    private void selectItem(int position) {
        // Marks the chosen entry and closes the drawer before the next screen starts. Positions
        // beyond the four constants do nothing.
        mDrawerList.setItemChecked(position, true);
        // Close the drawer
        
        mDrawerLayout.closeDrawer(mDrawerList);
        switch (position){
    		case MENU_Users: fireUsers(); break;
    		case MENU_History: fireHistory(); break;
    		case MENU_GPSLOCATION: fireGPSLocation(); break;
    		case MENU_FEEDBACK: fireFeedBack(); break;
        }
    }

 	@Override
 	public void setTitle(CharSequence title) {
 		mTitle = title;
 		// Depends on actionBar, which is assigned partway through onCreate.
 		actionBar.setTitle(mTitle);
 	}
      
 	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 		// Lets the toggle adjust its drawer indicator to the new configuration.
 		mDrawerToggle.onConfigurationChanged(newConfig);
 	}
 	
 	@Override
 	protected void onPostCreate(Bundle savedInstanceState) {
 		super.onPostCreate(savedInstanceState);
 		// Runs after the state is restored so the toggle icon matches whether the drawer is open
 		// or closed.
 		mDrawerToggle.syncState();
 	}
 
     @Override
   	protected void onResume() {
   	    super.onResume();
   	    TextView txtEnabledUsers = (TextView) findViewById(R.id.edtUsersEnabled);
   	    // Refreshes the count so that users enabled or disabled in UserList are reflected when the
   	    // user returns.
   	    txtEnabledUsers.setText(this.enabledUsers());
   	}
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		
 		// Pass the event to ActionBarDrawerToggle, if it returns
 		// true, then it has handled the app icon touch event
 		if (mDrawerToggle.onOptionsItemSelected(item)) {
 			return true;
 		}

 		return super.onOptionsItemSelected(item);
 	}  
    
    private void fireUsers(){
        Intent i = new Intent(this, UserList.class);
        startActivity(i);
    }
    
    private void fireHistory(){
        Intent i = new Intent(this, HistoryList.class);
        startActivity(i);
    }    

    private void fireAbout(){
    	
    }    
    private void fireFeedBack() {
    	
    	// Sends a plain-text mail with a fixed recipient and subject. If no app can handle it,
    	// startActivity throws, and the catch shows a toast instead.
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);        
    	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Droid Beacon Feedback");
        sendIntent.setType("text/plain");              
        try {
        	startActivity(sendIntent);
        } catch (Exception e) {
			Toast.makeText(getBaseContext(), "Error Starting Email", Toast.LENGTH_SHORT).show();
		}
    }
    
    private void fireGPSLocation(){
        Intent i = new Intent(this, GPSLocation.class);
        startActivity(i);
    }     
    
	/**
	 * The count query returns a single value, so the list prints as, say, [3], and the substring
	 * gives 3. An empty list prints as [] and gives "".
	 */
	public String enabledUsers() {
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
    	
    	myDbHelper.openDataBase();
		String strTable = "users";
		String strFields = "count(Userid) as validUser";
		List<String> user;
		String strOrder = "";
		String strWhere ="enabled ='T'";
		user = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		String validUser = user.toString();
		validUser = validUser.substring(1, validUser.length() - 1);
		myDbHelper.close();
		return validUser;
	}
	
	private String isBeaconEnabled(){
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
    	
    	myDbHelper.openDataBase();
		String strTable = "Settings";
		String strFields = "Enabled";
		List<String> enabled;
		String strOrder = "";
		// "1=1" selects every Settings row. With more than one row, the result would be the values
		// joined by ", ", for example T, F.
		String strWhere ="1=1";
		enabled = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		String droidEnabled = enabled.toString();
		droidEnabled = droidEnabled.substring(1, droidEnabled.length() - 1);
		myDbHelper.close();
		return droidEnabled;
	}
	
	private void setBeaconStatus(String strEnableDisable){
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
    	
    	myDbHelper.openDataBase();
		String strTable = "Settings";
		// The where clause passed is empty, unlike the "Where UserID = ..." clauses used in
		// UserList.
		String strFields = "Enabled='" + strEnableDisable + "'";
		String strWhere ="";
		myDbHelper.UpdateRecord(strTable,strFields,strWhere);
		myDbHelper.close();
	}
	
	private void setGPSMaxMinutes(String strMaxMinutes){
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
    	
    	myDbHelper.openDataBase();
		String strTable = "Settings";
		// The value is stored as a quoted string, and getGPSMaxMinutes reads it back with the same
		// bracket-stripping as the other readers.
		String strFields = "GPSMINUTES='" + strMaxMinutes + "'";
		String strWhere ="";
		myDbHelper.UpdateRecord(strTable,strFields,strWhere);
		myDbHelper.close();
	}	

	public String getGPSMaxMinutes(){
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
    	
    	myDbHelper.openDataBase();
		String strTable = "Settings";
		String strFields = "GPSMINUTES";
		List<String> Minutes;
		String strOrder = "";
		String strWhere ="1=1";
		Minutes = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		String GPSMinutes = Minutes.toString();
		GPSMinutes = GPSMinutes.substring(1, GPSMinutes.length() - 1);
		myDbHelper.close();
		return GPSMinutes;
	}
}
