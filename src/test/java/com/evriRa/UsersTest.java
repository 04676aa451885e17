package com.evriRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinor.evriRa.R;

import contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The user list, its menus, and the user detail screen. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	static DatabaseHelper db() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.openDataBase();
		return db;
	}

	static void addUser(String name, String phone, String pin, String enabled) {
		DatabaseHelper db = db();
		db.insertRecord("Users", "DisplayName,Email,PhoneNumber,Pin,Enabled",
				"'" + name.replace("'", "''") + "','ann@mail.example','" + phone + "','" + pin + "','" + enabled + "'");
		db.close();
	}

	static List<String> users() {
		DatabaseHelper db = db();
		List<String> rows = db.select("Users", "DisplayName,Email,PhoneNumber,Pin,Enabled", "", "UserID");
		db.close();
		return rows;
	}

	static List<String> names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Users) list.getAdapter().getItem(i)).getName();
		return Arrays.asList(names);
	}

	static UserDetail detailFor(Intent intent) {
		return Robolectric.buildActivity(UserDetail.class, intent).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listIsSortedFilteredByPrefixAndATapOpensTheUser() {
		addUser("Zed", "5553000", "3333", "T");
		addUser("O'Brien", "5552000", "2222", "F");
		addUser("Ann", "5551000", "1111", "T");
		UserList screen = Robolectric.buildActivity(UserList.class).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Ann", "O'Brien", "Zed"), names(list));

		type(screen, R.id.edtSearch, "O'");
		assertEquals(Arrays.asList("O'Brien"), names(list));

		ShadowLooper.idleMainLooper();
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("O'Brien", open.getStringExtra("UserName"));
		assertEquals("5552000", open.getStringExtra("UserPhone"));
		assertEquals("2222", open.getStringExtra("UserPin"));
		assertEquals("F", open.getStringExtra("UserEnabled"));
		assertEquals("ann@mail.example", open.getStringExtra("UserEmail"));
		assertEquals("2", open.getStringExtra("UserID"));
	}

	/** Long-presses a row of the list and picks the context menu item with that title. */
	static void longPress(ListView list, int row, String choice) {
		ShadowLooper.idleMainLooper();
		list.getChildAt(row).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (menu.getListView().getItemAtPosition(i).toString().equals(choice))
				shadowOf(menu).clickOnItem(i);
	}

	static String enabledOf(String name) {
		DatabaseHelper db = db();
		List<String> enabled = db.select("Users", "Enabled", "DisplayName = '" + name + "'", "");
		db.close();
		return enabled.toString();
	}

	@Test
	public void contextMenuEditsTogglesAndDeletesAUser() {
		addUser("Ann", "5551000", "1111", "T");
		addUser("Bob", "5552000", "2222", "T");
		UserList screen = Robolectric.buildActivity(UserList.class).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);

		longPress(list, 1, "Edit User");
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals("Bob", edit.getStringExtra("UserName"));
		assertEquals("2", edit.getStringExtra("UserID"));

		longPress(list, 1, "Disable User");
		assertEquals("[F]", enabledOf("Bob"));
		assertEquals("F", ((Users) list.getAdapter().getItem(1)).getEnabled());
		longPress(list, 1, "Enable User");
		assertEquals("[T]", enabledOf("Bob"));

		longPress(list, 0, "Delete User");
		assertEquals(Arrays.asList("Bob"), names(list));
		assertEquals(Arrays.asList("Bob", "ann@mail.example", "5552000", "2222", "T"), users());
	}

	/** Checks the new-user screen that an "add user" intent opens, and returns it. */
	static UserDetail newUserFrom(Intent add) {
		assertEquals("-1", add.getStringExtra("UserID"));
		assertEquals("T", add.getStringExtra("UserEnabled"));
		UserDetail detail = detailFor(add);
		assertEquals("-1", text(detail, R.id.edtUserID));
		assertTrue(((CheckBox) detail.findViewById(R.id.cbEnabled)).isChecked());
		int pin = Integer.parseInt(text(detail, R.id.edtUserPin));
		assertTrue(pin >= 1000 && pin <= 9998);
		ShadowAlertDialog from = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Add User From..", from.getTitle());
		assertEquals(Arrays.asList("Contacts", "Manually"), Arrays.asList(from.getItems()));
		return detail;
	}

	@Test
	public void addUserFromTheButtonAndFromTheMenu() {
		UserList screen = Robolectric.buildActivity(UserList.class).setup().get();
		screen.findViewById(R.id.imgAddUser).performClick();
		newUserFrom(shadowOf(screen).getNextStartedActivity());

		// The options menu lives in the action bar that ActionBarActivity puts up.
		ShadowLooper.idleMainLooper();
		Toolbar bar = (Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
		assertTrue(bar.getMenu().performIdentifierAction(R.id.mnuAddUser, 0));
		Intent add = shadowOf(screen).getNextStartedActivity();
		newUserFrom(add);

		// The PIN is drawn afresh for each new user: no single value comes up again and again.
		int fixed = 0;
		for (int i = 0; i < 100; i++)
			if (text(Robolectric.buildActivity(UserDetail.class, add).create().get(), R.id.edtUserPin).equals("1000"))
				fixed++;
		assertTrue(fixed <= 1);
	}

	@Test
	public void saveChecksTheFieldsThenInsertsOrUpdates() {
		UserList list = Robolectric.buildActivity(UserList.class).setup().get();
		list.findViewById(R.id.imgAddUser).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		UserDetail detail = detailFor(add);
		View save = detail.findViewById(R.id.btnSave);
		type(detail, R.id.edtUserPin, "");
		save.performClick();
		assertEquals("User Name Required..", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.edtUserName, "Ann");
		save.performClick();
		assertEquals("Phone Number Required..", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.edtPhone, "5551000");
		save.performClick();
		assertEquals("User PIN Required..", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.edtUserPin, "1234");
		save.performClick();
		assertTrue(detail.isFinishing());
		assertEquals(Arrays.asList("Ann", " ", "5551000", "1234", "T"), users());

		// Editing the stored user changes its row.
		Intent edit = new Intent(add).putExtra("UserID", "1").putExtra("UserName", "Ann")
				.putExtra("UserPhone", "5551000").putExtra("UserPin", "1234");
		detail = detailFor(edit);
		type(detail, R.id.edtUserName, "Ann Lee");
		((CheckBox) detail.findViewById(R.id.cbEnabled)).setChecked(false);
		detail.findViewById(R.id.btnSave).performClick();
		assertEquals(Arrays.asList("Ann Lee", " ", "5551000", "1234", "F"), users());

		// A new user with a stored phone number updates that user instead.
		detail = detailFor(add);
		type(detail, R.id.edtUserName, "Ann B");
		type(detail, R.id.edtPhone, "5551000");
		type(detail, R.id.edtEmail, "ann@mail.example");
		detail.findViewById(R.id.btnSave).performClick();
		assertEquals("Existing User Updated..", ShadowToast.getTextOfLatestToast());
		assertEquals("Ann B", users().get(0));
		assertEquals(5, users().size());

		// Editing a user to another user's phone number changes the edited user, not the other.
		addUser("Bob", "5552000", "2222", "T");
		detail = detailFor(new Intent(edit).putExtra("UserName", "Ann B").putExtra("UserEmail", "ann@mail.example"));
		type(detail, R.id.edtPhone, "5552000");
		detail.findViewById(R.id.btnSave).performClick();
		assertEquals(Arrays.asList("Ann B", "ann@mail.example", "5552000", "1234", "T",
				"Bob", "ann@mail.example", "5552000", "2222", "T"), users());

		detail = detailFor(add);
		detail.findViewById(R.id.btnCancel).performClick();
		assertTrue(detail.isFinishing());
		detail = detailFor(add);
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aContactFillsTheForm() {
		ContentResolver contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
				.getContext().getContentResolver();
		ContentValues carol = new ContentValues();
		carol.put(Contacts._ID, "7");
		carol.put(Contacts.DISPLAY_NAME, "Carol Jones");
		carol.put(Contacts.HAS_PHONE_NUMBER, "2");
		contacts.insert(Contacts.CONTENT_URI, carol);
		for (String[] phone : new String[][] {{"7", "(555) 123-4567", "2"}, {"7", "555.765.4321", "1"}, {"8", "5550000", "1"}}) {
			ContentValues row = new ContentValues();
			row.put(Phone.CONTACT_ID, phone[0]);
			row.put(Phone.NUMBER, phone[1]);
			row.put(Phone.TYPE, phone[2]);
			contacts.insert(Phone.CONTENT_URI, row);
		}
		ContentValues mail = new ContentValues();
		mail.put(Email.CONTACT_ID, "7");
		mail.put(Email.DATA, "carol@mail.example");
		mail.put(Email.TYPE, "1");
		contacts.insert(Email.CONTENT_URI, mail);

		UserList list = Robolectric.buildActivity(UserList.class).setup().get();
		list.findViewById(R.id.imgAddUser).performClick();
		UserDetail detail = detailFor(shadowOf(list).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));

		assertEquals("Carol Jones", text(detail, R.id.edtUserName));
		assertEquals("carol@mail.example", text(detail, R.id.edtEmail));
		ShadowAlertDialog phones = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Select Phone #", phones.getTitle());
		assertEquals(2, phones.getItems().length);
		phones.clickOnItem(1);
		assertEquals("5557654321", text(detail, R.id.edtPhone));
	}

	@Test
	public void emailSendsTheUserTheirPin() {
		Intent edit = new Intent().putExtra("UserID", "1").putExtra("UserName", "Ann").putExtra("UserEnabled", "T")
				.putExtra("UserPhone", "5559999").putExtra("UserPin", "4321").putExtra("UserEmail", "");
		UserDetail detail = detailFor(edit);
		detail.findViewById(R.id.imgEmail).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		type(detail, R.id.edtEmail, "ann@mail.example");
		detail.findViewById(R.id.imgEmail).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send User Email", shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ann@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("4321"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("5559999"));
	}
}
