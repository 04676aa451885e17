/*
 * Shows the rows of the Users table in a list, narrowed by a display-name prefix typed in the
 * search box, and opens UserDetail to view, edit or add a user. loadList is the only place that
 * queries the database; it rebuilds m_users and a new ListAdapterUsers together. It runs on every
 * resume, on every change to the search text and after each context-menu action, so changes made
 * elsewhere show up once the user returns. Item clicks and the context menu read m_users by
 * position, so they depend on that list and the adapter having been rebuilt at the same time.
 */
package com.evriRa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixrinor.evriRa.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserList extends ActionBarActivity {
	private static final int MENU_AddUser = 0;
	/**
	 * All three context-menu entries share this id. onContextItemSelected therefore tells them
	 * apart by their title text, not by id.
	 */
	protected static final int CONTEXT_CLICK = 1;
    /**
     * Stays null until the first loadList call in onResume. onResume always runs after onCreate,
     * so the list is filled before any click can reach it.
     */
    private ArrayList<Users> m_users = null;
    private ListAdapterUsers m_adapter;
    private ListView mListView;
    
    int mResult = 0;

      @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
      setContentView(R.layout.userlist);
      
      mListView = (ListView) findViewById(android.R.id.list);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

          // position indexes m_users directly, which holds because the adapter is built from that
          // same list in loadList.
          public void onItemClick(AdapterView parent, View v, int position,
                  long id) {
          	Users user= m_users.get(position);
          	
              // Marks the tapped row by showing its imgBack image before UserDetail opens.
              ImageView labelImg = (ImageView) v.findViewById(R.id.imgBack);
              labelImg.setVisibility(View.VISIBLE);
              
              // Passes every field of the chosen user as string extras. The keys are the same ones
              // used by the Edit context action and by fireAddUser.
              Intent i = new Intent(UserList.this, UserDetail.class);
              
              i.putExtra("UserName", user.getName());
              i.putExtra("UserPhone", user.getPhone());
              i.putExtra("UserPin", user.getPin());
              i.putExtra("UserEnabled", user.getEnabled());
              i.putExtra("UserEmail", user.getEmail());
              i.putExtra("UserID", user.getUserid());
              startActivity(i);
          }
      });
      
      ImageView imgAddUser = (ImageView) findViewById(R.id.imgAddUser);
      imgAddUser.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v) {
      		fireAddUser();
          }
          });

      EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
      edtSearch.addTextChangedListener(new TextWatcher(){

          public void afterTextChanged(Editable s) {
        	  // Reloads after each edit, so every keystroke runs a fresh query. loadList reads the
        	  // search box itself rather than using s.
        	  loadList();
          }

          public void beforeTextChanged(CharSequence s,
                  int start, int count, int after) {
          }

          public void onTextChanged(CharSequence s, int start,
                  int before, int count) {
          }});
      
	// Without this registration, a long press would never reach onCreateContextMenu.
	registerForContextMenu(mListView);	
}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // This call both fills the list the first time and refreshes it when the user comes back
	    // from UserDetail.
	    loadList();
	}	

    @Override
    public void onCreateContextMenu(ContextMenu menu,View v,
          ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;         
        int i = info.position;
    	Users user= m_users.get(i);
    	String strEnableDisable;
    	
    	// Only an exact "T" counts as enabled. Any other stored value, "F" included, offers
    	// "Enable User" instead.
    	if (user.getEnabled().contentEquals("T")) 
    		strEnableDisable = "Disable User";
    	else
    		strEnableDisable = "Enable User";
    	
    	menu.setHeaderTitle(user.getName());
    	// The three entries differ only in order and title. The titles are matched word for word
    	// in onContextItemSelected, so renaming one here requires the same change there.
    	menu.add(0, CONTEXT_CLICK, 0, "Edit User");
    	menu.add(0, CONTEXT_CLICK, 1, strEnableDisable);
    	menu.add(0, CONTEXT_CLICK, 2, "Delete User");

    	super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    
    public boolean onContextItemSelected(MenuItem item) 
    {
         switch (item.getItemId()) 
         {
              case CONTEXT_CLICK : {

             AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

 			// The database is opened before the action is known and closed after all branches. For
 			// Edit, it is opened and closed without being used.
 			DatabaseHelper myDbHelper = new DatabaseHelper(this);
			myDbHelper.openDataBase();
		   	int i = info.position;
	    	Users user= m_users.get(i);
	    	String strUserID = user.getUserid();
	    	
             // Compares the item's string form with the titles added in onCreateContextMenu. At
             // most one branch can match, because the four titles are all different.
             if (item.toString().contentEquals("Edit User")) {
                 Intent j = new Intent(this, UserDetail.class);
                 j.putExtra("UserName", user.getName());
                 j.putExtra("UserPhone", user.getPhone());
                 j.putExtra("UserPin", user.getPin());
                 j.putExtra("UserEnabled", user.getEnabled());
                 j.putExtra("UserID", user.getUserid());
                 j.putExtra("UserEmail", user.getEmail());

                 startActivity(j);
             }
             
             // The fragment passed to DeleteRecord has no WHERE keyword, while the clauses passed
             // to UpdateRecord below include "Where". UserID is compared as a quoted string in
             // both cases.
             if (item.toString().contentEquals("Delete User")) 
            	 myDbHelper.DeleteRecord("Users", "UserID"," = '" + strUserID + "'");
             
             if (item.toString().contentEquals("Disable User")) 
            	 myDbHelper.UpdateRecord("Users", "Enabled ='F'","Where UserID = '" + strUserID + "'");
             
             if (item.toString().contentEquals("Enable User")) 
            	 myDbHelper.UpdateRecord("Users", "Enabled ='T'","Where UserID = '" + strUserID + "'");
             
             //cleanup
             myDbHelper.close();      
             // Runs after close so the list shows the updated row state. For Edit, this happens
             // before UserDetail appears, and onResume reloads again when the user returns.
             loadList();
             
             return true;
                  }
         }
         // Ids other than CONTEXT_CLICK are left to the superclass.
         return super.onContextItemSelected(item);
    } 
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.usermenu, menu);
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only a title equal to "Add User", ignoring case, is handled. Any other title leaves
        // iChoice at -1, skips the switch and returns false.
        boolean bDone = false;

    	int iChoice = -1;
		if (item.getTitle() != null) {
		    if (item.getTitle().toString().equalsIgnoreCase("Add User"))
		    	iChoice =MENU_AddUser;

	    	switch(iChoice){
	    		case MENU_AddUser: 
	    			 fireAddUser();
	    			 bDone=true;
	    			 break;
	    		}
		}
      return bDone;
    }
    
    /**
     * Uses the same extra keys as an edit, but with blank fields, enabled set to "T" and "-1" in
     * place of a real UserID.
     */
    private void fireAddUser(){
        Intent i = new Intent(this, UserDetail.class);
        i.putExtra("UserName", "");
        i.putExtra("UserPhone", "");
        i.putExtra("UserPin", "");
        i.putExtra("UserEmail", "");
        i.putExtra("UserEnabled", "T");
        i.putExtra("UserID", "-1");

        startActivity(i);
    }
    
    /**
     * Starts the main evriRa screen as a new activity.
     */
    private void fireHome(){
        Intent i = new Intent(this, evriRa.class);
        startActivity(i);
    }    
    
    private void loadList(){
    	DatabaseHelper myDbHelper = new DatabaseHelper(this);
    	
    	myDbHelper.openDataBase();
		String strTable = "Users";
		// The order of these columns fixes the offsets in the loop below: Enabled at i,
		// PhoneNumber at i+1, DisplayName at i+2, Pin at i+3, UserID at i+4 and Email at i+5.
		String strFields = "Enabled,PhoneNumber,DisplayName,Pin,UserID,Email";
		List<String> user;
		String strOrder = "DisplayName",strWhere ="";
		String strUser = "";
    	EditText edtSearch = (EditText) findViewById(R.id.edtSearch);

    	if (edtSearch.getText().toString().length()>0) {
    		String strSearch = edtSearch.getText().toString();
    		// This is a prefix match. Single quotes are doubled, so typing O'Neil gives
    		// Displayname like 'O''Neil%'.
    		strWhere = "Displayname like '" + strSearch.replaceAll("'","''") + "%'"; 
    	}
		
		user = myDbHelper.select(strTable,strFields,strWhere,strOrder);
		Iterator itrPL = user.iterator();

		// Each element is followed by "~ ". Splitting on "~ " therefore gives back one entry per
		// element, so the loop expects the fields to arrive as a flat list, six per user.
		while(itrPL.hasNext()) 
			strUser += itrPL.next().toString()+"~ ";
		// Any "[" is removed from the joined text and any "]" becomes a space.
		strUser = strUser.replace("[", "");
		strUser = strUser.replace("]", " ");
		String USERLIST[] = strUser.split("~ ");
	
		myDbHelper.close();

		m_users = new ArrayList<Users>();
	      
	     // An empty result leaves strUser as "", and splitting that would give one blank entry.
	     // This check skips building a user from it, so the adapter gets an empty list.
	     if (strUser.trim().length() > 0 )
	     {      
	      // each user occupies six consecutive fields; setting i to -2 ends the loop after i++
	      for (int i = 0; i!=-1; i++) {
	      		Users users = new Users();
	      		users.setEnabled(USERLIST[i]);	           
	      		users.setPhone(USERLIST[i+1]);
	      		users.setName(USERLIST[i+2]);
	      		users.setPin(USERLIST[i+3]);
	      		users.setUserid(USERLIST[i+4]);
	      		users.setEmail(USERLIST[i+5]);
	   
	      		m_users.add(users);
	          i+=5;
	          // Trailing empty strings are dropped by split, so the length is six times the number
	          // of users. With 12 entries, the first user ends with i=5 (5 < 11), i++ makes it 6,
	          // the second user ends with i=11 (11 >= 11), so i becomes -2, i++ makes it -1 and
	          // the loop stops.
	          if (i>=USERLIST.length-1) i=-2;
	      }
	     }
	      
	      // A new adapter is built on every load instead of updating the old one, so the list view
	      // always matches the current m_users.
	      m_adapter = new ListAdapterUsers(this, R.layout.listrowusers, m_users);
	      mListView.setAdapter(m_adapter);
	}
}
