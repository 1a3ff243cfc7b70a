/*
 * Shows a poll as a form built at run time, posts the answers as JSON, then opens GeoLoc with the
 * promotion data from the reply. onCreate reads the intent extras and builds a GetSondage.
 * gestionErreurs maps that poll's title to "ok" or to a localized error, and each error has its
 * own exit. On "ok" the activity fills a ScrollView with a shop spinner, radio groups, check boxes
 * and text fields. Each choice goes into cbList and each text field into textList, and the
 * widget's view id is used as the list index. The submit button starts a worker thread that sends
 * the answers, fills code_promo_sondage and posts mUpdateResults back to the UI thread.
 */
package com.obmelor.mobile87.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obmelor.mobile87.Connexion;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;
import com.google.android.imageloader.ImageLoader;
import com.google.android.imageloader.ImageLoader.Callback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowSondage extends Activity implements OnClickListener,
		OnCheckedChangeListener, OnFocusChangeListener, TextWatcher, Callback {
	/**
	 * Request code used when NoSondageView is started for a result.
	 */
	private static final int GET_CODE3 = 1003;
	/**
	 * One entry per radio button or check box, stored at the index equal to that widget's view id
	 * so listeners can find it by id.
	 */
	ArrayList<ResultSondageCb> cbList;
	int idEntreprise;
	String id_boutique;
	TextView itv;
	GetSondage recupPoll;
	ScrollView sv;
	ImageView toastLogo;
	Button valider;
	/**
	 * serverUrl followed by page forms the address the answers are posted to.
	 */
	final String serverUrl = Connexion.conVar;
	final String page = "WebservicesKiala/recupResultSondageUniqueAndroidCK.php";
	String device_id = "";
	String logoUrl = null;
	/**
	 * True while the logo splash is the image being loaded; showCustomToast clears it, so the
	 * image callbacks act on the toast logo instead of switching the screen.
	 */
	Boolean isHome = true;
	ArrayList<ResultSondageRb> rbList = new ArrayList<ResultSondageRb>();
	ArrayList<ResultSondageText> textList = new ArrayList<ResultSondageText>();
	String result = "";
	ArrayList<String> lesBoutiques = new ArrayList<String>();
	/**
	 * Next view id for a choice widget; it runs across all questions, so ids stay unique among
	 * choices and match cbList positions.
	 */
	int compt = 0;
	/**
	 * Next view id for a text field; it plays the same role for textList that compt plays for
	 * cbList.
	 */
	int comptText = 0;
	/**
	 * Thirteen slots filled from the server reply and passed to GeoLoc; slot 0 holds "error"
	 * whenever sending or parsing fails.
	 */
	String[] code_promo_sondage = new String[13];
	double latitude;
	double longitude;
	String[] liste_boutiques;
	String langue;
	String nom_boutique;
	String login;
	/**
	 * Set to 1 or 0 by the check box wired in managecheck.
	 */
	int clientcheck = 0;
	int partenairecheck = 0;
	/**
	 * Created during field initialization on the UI thread, so runnables the worker thread posts
	 * here run on the main thread.
	 */
	final Handler mHandler = new Handler();

	String nomEntreprise = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() must not be null here; the caller has to supply these keys, and missing
		// numeric keys read as 0.
		Intent callingIntent = getIntent();
		Bundle b = callingIntent.getExtras();
		String server = b.getString("url");
		login = b.getString("login");
		String password = b.getString("password");
		String phone = b.getString("phone");
		idEntreprise = b.getInt("idEntreprise");
		int idPoll = b.getInt("idPoll");
		latitude = b.getDouble("latitude");
		longitude = b.getDouble("longitude");
		langue = b.getString("langue");
		cbList = new ArrayList<ResultSondageCb>();
		device_id = Secure.getString(this.getContentResolver(),
				Secure.ANDROID_ID);

		// recupPoll.sondage is read right after this constructor returns, so GetSondage must have
		// filled it by then.
		recupPoll = new GetSondage(server, idPoll, idEntreprise, login,
				password, phone, latitude, longitude, langue, device_id);

		sv = new ScrollView(ShowSondage.this);
		LinearLayout myLayout = new LinearLayout(ShowSondage.this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		myLayout.setBackgroundColor(Color.WHITE);

		// gestionErreurs returns exactly "ok" when there is no error; matches() needs the whole
		// string to equal "ok".
		String msg = gestionErreurs(recupPoll);
		if (msg.matches("ok")) {// pas d'erreur
			{

				Button boutonRetour = new Button(ShowSondage.this);
				boutonRetour.setBackgroundResource(R.drawable.bretour2);
				boutonRetour.setId(2000);
				boutonRetour.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				boutonRetour.setOnClickListener(this);
				myLayout.addView(boutonRetour);

				TextView pollTitleView = new TextView(ShowSondage.this);
				pollTitleView.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				pollTitleView
						.setBackgroundResource(R.drawable.ban_up_yellowk2);
				pollTitleView.setTextColor(Color.DKGRAY);

				// With a logo, a splash layout is shown first and sv replaces it from the image
				// callbacks; without one, the form is shown at once.
				if (recupPoll.sondage.logoUrl != null) {

					setContentView(R.layout.logo_entreprise_sondage);

					ImageView iv = (ImageView) findViewById(R.id.logo);

					if (recupPoll.sondage.title != null) {
						TextView tv = (TextView) findViewById(R.id.tv);
						tv.setText(String.format(
								getString(R.string.bienvenu_sondage),
								recupPoll.sondage.title));
					}

					// A fixed host prefix is joined to the poll's relative logo path; isHome true
					// sends the loader callbacks to the splash branch.
					logoUrl = "http://www.survey-site.example/"
							+ recupPoll.sondage.logoUrl;
					isHome = true;
					ImageLoader imageLoader = new ImageLoader();
					imageLoader.bind(iv, logoUrl, this);
				} else {

					setContentView(sv);

				}

				if (recupPoll.sondage.nomEntreprise != null) {
					nomEntreprise = recupPoll.sondage.nomEntreprise;
				}

				int numeroQuestion = 1;

				pollTitleView.setTextSize(25);
				pollTitleView.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				// Everything below goes into myLayout inside sv, so widgets added after
				// setContentView(sv) still appear.
				sv.addView(myLayout);
				itv = new TextView(ShowSondage.this);
				myLayout.addView(itv);
				TextView titreSpinner = new TextView(ShowSondage.this);
				titreSpinner.setText("Choisissez le Relais Partenaire");
				titreSpinner.setTextSize(20);
				titreSpinner.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				titreSpinner.setTextColor(Color.BLACK);

				myLayout.addView(titreSpinner);

				// The shop names are copied into an array for the adapter; the selection listener
				// stores the picked name in nom_boutique, which is sent on submit.
				lesBoutiques = recupPoll.sondage.boutiques;
				liste_boutiques = new String[lesBoutiques.size()];
				lesBoutiques.toArray(liste_boutiques);
				final Spinner s = new Spinner(ShowSondage.this);
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						ShowSondage.this, R.layout.my_customized_spinner_style,
						liste_boutiques);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				s.setAdapter(adapter);
				OnItemSelectedListener spin_c = new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View v, int pos, long id) {

						nom_boutique = parent.getItemAtPosition(pos)
								.toString();

					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				};

				s.setOnItemSelectedListener(spin_c);
				LayoutParams lS = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				lS.setMargins(0, 20, 0, 0);
				myLayout.addView(s, lS);

				// Groups are walked with a 1-based i, and the arrays use i - 1; numeroQuestion is
				// not reset per group, so numbering continues (a first group of 3 questions makes
				// the next group start at "4. ").
				TextView[] groupTitle = new TextView[recupPoll.sondage
						.getNbGroups()];

				for (int i = 1; i <= recupPoll.sondage.getNbGroups(); i++) {

					groupTitle[i - 1] = new TextView(ShowSondage.this);
					groupTitle[i - 1].setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					groupTitle[i - 1]
							.setText(recupPoll.sondage.pollGroup.get(i - 1).groupTitle);
					groupTitle[i - 1].setTextSize(20);
					groupTitle[i - 1].setTextColor(Color.BLUE);

					groupTitle[i - 1].setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);

					myLayout.addView(groupTitle[i - 1]);

					LinearLayout[] questionLayout = new LinearLayout[recupPoll.sondage.pollGroup
							.get(i - 1).getNbQuestions()];
					TextView[] questionTitle = new TextView[recupPoll.sondage.pollGroup
							.get(i - 1).getNbQuestions()];

					for (int j = 1; j <= recupPoll.sondage.pollGroup.get(i - 1)
							.getNbQuestions(); j++) {
						questionLayout[j - 1] = new LinearLayout(
								ShowSondage.this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 1, 10, 1);
						questionLayout[j - 1].setLayoutParams(lp);
						questionLayout[j - 1].setPadding(0, 0, 0, 10);
						questionLayout[j - 1]
								.setOrientation(LinearLayout.VERTICAL);
						questionLayout[j - 1]
								.setBackgroundResource(R.drawable.bg_qr);

						questionTitle[j - 1] = new TextView(ShowSondage.this);
						questionTitle[j - 1].setPadding(10, 20, 10, 0);

						questionTitle[j - 1].setTextColor(Color.BLACK);
						String stringNumeroQuestion = String
								.valueOf(numeroQuestion);
						stringNumeroQuestion = stringNumeroQuestion.concat(". ");
						questionTitle[j - 1]
								.setText(stringNumeroQuestion
										.concat(recupPoll.sondage.pollGroup
												.get(i - 1).getQuestions()
												.get(j - 1).text));
						numeroQuestion += 1;
						questionTitle[j - 1]
								.setGravity(Gravity.CENTER_HORIZONTAL
										| Gravity.CENTER_VERTICAL);
						questionLayout[j - 1].addView(questionTitle[j - 1]);

						// The type string picks the widgets: "Choix unique" gives a radio group,
						// "Choix multiple" gives check boxes plus an optional text field, and
						// "Texte" gives a text field; any other type builds a layout that is never
						// added to myLayout.
						String typeQuestion = recupPoll.sondage.pollGroup
								.get(i - 1).getQuestions().get(j - 1).type;

						if (typeQuestion.contentEquals("Choix unique")) {

							RadioButton[] rb = new RadioButton[recupPoll.sondage.pollGroup
									.get(i - 1).getQuestions().get(j - 1)
									.getNbReplys()];

							RadioGroup rg = new RadioGroup(ShowSondage.this);
							rg.setOrientation(LinearLayout.VERTICAL);

							for (int k = 1; k <= recupPoll.sondage.pollGroup
									.get(i - 1).getQuestions().get(j - 1)
									.getNbReplys(); k++) {

								rb[k - 1] = new RadioButton(ShowSondage.this);

								rb[k - 1].setTextColor(Color.BLACK);

								// compt starts at 0 and rises by one per choice, as cbList grows
								// by one, so add(id, ligne) always appends; for example, three
								// replies take ids 0, 1 and 2, and the next question starts at 3.
								rb[k - 1].setId(compt);
								compt++;
								rg.addView(rb[k - 1]);

								rb[k - 1].setText(recupPoll.sondage.pollGroup
										.get(i - 1).getQuestions().get(j - 1)
										.getReponses().get(k - 1).text);

								rb[k - 1].setOnCheckedChangeListener(this);
								// Each record keeps the widget id, the question id, the reply id
								// as a string, and the current checked state, which is false for a
								// new button.
								ResultSondageCb ligne = new ResultSondageCb(
										rb[k - 1].getId(),
										recupPoll.sondage.pollGroup.get(i - 1)
												.getQuestions().get(j - 1).id,
										"" + recupPoll.sondage.pollGroup
												.get(i - 1).getQuestions()
												.get(j - 1).getReponses()
												.get(k - 1).id,
										rb[k - 1].isChecked());
								// The insert position must equal cbList.size(), otherwise add
								// throws IndexOutOfBoundsException; the shared compt counter keeps
								// the two equal.
								cbList.add(rb[k - 1].getId(), ligne);
							}
							questionLayout[j - 1].addView(rg);
							myLayout.addView(questionLayout[j - 1]);

						} else if (typeQuestion
								.contentEquals("Choix multiple")) {

							CheckBox[] cb = new CheckBox[recupPoll.sondage.pollGroup
									.get(i - 1).getQuestions().get(j - 1)
									.getNbReplys()];

							for (int k = 1; k <= recupPoll.sondage.pollGroup
									.get(i - 1).getQuestions().get(j - 1)
									.getNbReplys(); k++) {

								cb[k - 1] = new CheckBox(ShowSondage.this);

								cb[k - 1].setTextColor(Color.BLACK);
								cb[k - 1].setId(compt);
								int padLeft = cb[k - 1].getPaddingLeft();
								int padRight = cb[k - 1].getPaddingRight();
								int padBottom = cb[k - 1].getPaddingBottom();
								cb[k - 1].setPadding(padLeft, 10, padRight,
										padBottom);

								compt++;
								questionLayout[j - 1].addView(cb[k - 1]);

								cb[k - 1].setText(recupPoll.sondage.pollGroup
										.get(i - 1).getQuestions().get(j - 1)
										.getReponses().get(k - 1).text);

								cb[k - 1].setOnCheckedChangeListener(this);
								ResultSondageCb ligne = new ResultSondageCb(
										cb[k - 1].getId(),
										recupPoll.sondage.pollGroup.get(i - 1)
												.getQuestions().get(j - 1).id,
										"" + recupPoll.sondage.pollGroup
												.get(i - 1).getQuestions()
												.get(j - 1).getReponses()
												.get(k - 1).id,
										cb[k - 1].isChecked());
								cbList.add(cb[k - 1].getId(), ligne);

							}
							// When the question is flagged "oui", a free-text field is added under
							// the check boxes for another reason.
							final String isQCMPlus = recupPoll.sondage.pollGroup
									.get(i - 1).getQuestions().get(j - 1)
									.getIsQCMPlus();
							if (isQCMPlus.contentEquals("oui")) {

								final EditText etQ = new EditText(
										ShowSondage.this);
								etQ.setHint("Autre raison");
								// The field's id equals textList's size before the record below is
								// appended, so textList.get(etQ.getId()) in the watcher reaches
								// this question's record.
								etQ.setId(comptText);
								comptText++;

								etQ.setLayoutParams(new ViewGroup.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT));

								questionLayout[j - 1].addView(etQ);

								ResultSondageText res = new ResultSondageText(
										compt,
										recupPoll.sondage.pollGroup.get(i - 1)
												.getQuestions().get(j - 1).id,
										"");
								textList.add(res);
								etQ.addTextChangedListener(new TextWatcher() {

									// Each edit copies the whole current text into the record, so
									// the record always holds the latest text and not just the
									// last keystroke.
									public void afterTextChanged(Editable s) {
										textList.get(etQ.getId()).setText(
												etQ.getEditableText()
														.toString());

									}

									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {

									}

									public void onTextChanged(CharSequence s,
											int start, int before, int count) {

									}
								});
							}
							myLayout.addView(questionLayout[j - 1]);

						} else if (typeQuestion.contentEquals("Texte")) {

							// A text answer: the view id taken from comptText indexes the
							// ResultSondageText appended below, as in the multiple-choice
							// free-text case.
							final EditText et = new EditText(ShowSondage.this);

							et.setId(comptText);
							comptText++;

							et.setLayoutParams(new ViewGroup.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));
							questionLayout[j - 1].addView(et);
							myLayout.addView(questionLayout[j - 1]);

							ResultSondageText res = new ResultSondageText(
									compt,
									recupPoll.sondage.pollGroup.get(i - 1)
											.getQuestions().get(j - 1).id, "");
							textList.add(res);
							et
									.addTextChangedListener(new TextWatcher() {

										public void afterTextChanged(Editable s) {
											textList.get(et.getId())
													.setText(
															et.getEditableText()
																	.toString()
																	);

										}

										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {

										}

										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {

										}

									});

						}

					}
				}

				// The submit button is added last, after every question; onClick recognizes it by
				// comparing ids with this field.
				valider = new Button(ShowSondage.this);
				LayoutParams lb = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lb.setMargins(0, 40, 0, 40);

				valider.setTextSize(20);
				valider.setBackgroundResource(R.drawable.boutonvaliderk2);

				myLayout.addView(valider, lb);
				valider.setOnClickListener(this);
			}

		}

		else { // Si erreur
			// These are three separate checks: no poll opens NoSondageView for a result, and
			// already-answered (matched with contains) shows the branded toast and ends with
			// RESULT_CANCELED.
			if (msg.equals(getString(R.string.pas_de_sondage))) {

				Intent noSondage = new Intent();

				noSondage.setClass(ShowSondage.this, NoSondageView.class);

				startActivityForResult(noSondage, GET_CODE3);
			}
			if (msg.contains(getString(R.string.deja_repondu))) {

				logoUrl = recupPoll.sondage.logoUrl;
				showCustomToast();

				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			// A network error shows its message and closes the screen.
			if (msg.equals(getString(R.string.erreur_reseau))) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				finish();
			}

		}

	}

	/**
	 * Labels the check box with nomEntreprise, so the layout passed in must contain checkBox1, and
	 * records its state as 1 or 0 in clientcheck.
	 */
	private void managecheck(View layout) {
		CheckBox chkTop = (CheckBox) layout.findViewById(R.id.checkBox1);
		chkTop.setText(String
				.format(getString(R.string.recevoir_info_du_client),
						nomEntreprise));

		chkTop.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked)
					clientcheck = 1;
				else
					clientcheck = 0;

			}

		});
	}

	/**
	 * Builds the already-answered toast from toast_layout. The logo comes from logoUrl through the
	 * loader, or is the app icon when logoUrl is null. isHome is set false before loading so that
	 * a load error resets the toast image rather than changing the screen.
	 */
	private void showCustomToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		isHome = false;
		ImageLoader imageLoader = new ImageLoader();
		toastLogo = (ImageView) layout.findViewById(R.id.image);
		if (logoUrl != null)
			imageLoader.bind(toastLogo, logoUrl, ShowSondage.this);
		else {

			toastLogo.setImageResource(R.drawable.icon);
		}
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(getString(R.string.deja_repondu));

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * The back button has fixed id 2000 and simply closes the screen.
	 */
	public void onClick(View v) {

		if (v.getId() == 2000) {
			finish();

		}

		// Thanks the user at once, then does all network work on a new thread so the UI thread
		// never blocks on the POST.
		if (v.getId() == valider.getId()) {

			Toast.makeText(ShowSondage.this,
					getString(R.string.merci_pour_la_reponse),
					Toast.LENGTH_LONG).show();

			Thread t = new Thread() {

				public void run() {
					// Slot 0 starts as "error", so any path that never reaches a successful parse
					// still reports failure to GeoLoc.
					code_promo_sondage[0] = "error";
					Looper.prepare(); // For Preparing Message Pool for the
										// child Thread
					HttpClient client = new DefaultHttpClient();
					// Connection attempts give up after 40000 ms, that is 40 seconds.
					HttpConnectionParams.setConnectionTimeout(client.getParams(),
							40000);
					HttpResponse response;
					JSONObject json = new JSONObject();

					try {
						HttpPost post = new HttpPost(serverUrl + page);
						// Top-level payload: the chosen shop, position, poll id, login, device id
						// and a fixed app tag; the answers follow under "text" and "box" as JSON
						// strings nested inside it.
						json.put("nom_boutique", nom_boutique);
						json.put("lat", latitude);
						json.put("lng", longitude);
						json.put("idPoll", recupPoll.sondage.idPoll);
						json.put("email", login.toString());
						json.put("destinataire", device_id);
						json.put("appli", "ObmelorForKiala_Android");

						// Text answers are keyed by question id; two records for the same question
						// would keep only the later text.
						JSONObject jText = new JSONObject();
						for (int i = 0; i < textList.size(); i++) {

							jText.put(
									String.valueOf(textList.get(i).getIdQ()),
									textList.get(i).getText());

						}
						json.put("text", jText.toString());

						JSONObject jB = new JSONObject();

						// Only checked choices are sent, keyed by question id. A second reply to
						// the same question is joined with "-", so replies 7 and 9 to question 12
						// give "12":"7-9".
						for (int i = 0; i < cbList.size(); i++) {
							if ((cbList.get(i)).isChecked()) {

								String key = String.valueOf((cbList.get(i))
										.getIdQ());

								String value = (cbList.get(i)).getIdR();
								if (!jB.has(key))
									jB.put(key, value);
								else {

									String oldValue = jB.getString(key);
									oldValue = oldValue + "-" + value;
									jB.put(key, oldValue);

								}

							}

						}

						json.put("box", jB.toString());

						// The body declares ISO-8859-1 in its content type, and the reply below is
						// decoded with the same charset.
						StringEntity se = new StringEntity(json.toString());

						se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
								"application/json; charset=ISO-8859-1"));

						post.setEntity(se);

						response = client.execute(post);

						if (response != null) {

							InputStream in = response.getEntity().getContent();
							try {
								// Reads the reply line by line and ends each line with a newline;
								// if reading fails, result keeps its earlier value, which starts
								// as "".
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(in, "iso-8859-1"), 8);
								StringBuilder sb = new StringBuilder();
								String line = null;
								while ((line = reader.readLine()) != null) {
									sb.append(line + "\n");
								}
								in.close();
								result = sb.toString();

							} catch (Exception e) {
								in.close();
								code_promo_sondage[0] = "error";
							}

							// try parse the string to a JSON array
							try {

								// The reply must be a JSON array of objects. Each object
								// overwrites the same slots, so the last element wins; slots 1 and
								// 6 get fixed markers. An empty array leaves slot 0 as "error".
								JSONArray jArray = new JSONArray(result);

								for (int i = 0; i < jArray.length(); i++) {

									JSONObject json_data = jArray
											.getJSONObject(i);

									code_promo_sondage[0] = json_data
											.getString("nom");
									code_promo_sondage[1] = "__sondage__";
									code_promo_sondage[2] = json_data
											.getString("id_entreprise");
									code_promo_sondage[3] = json_data
											.getString("id_reseau");
									code_promo_sondage[4] = json_data
											.getString("nom_animation");

									code_promo_sondage[5] = json_data
											.getString("id_poll");
									code_promo_sondage[6] = "__rien__";
									code_promo_sondage[7] = json_data
											.getString("bc");
									code_promo_sondage[8] = json_data
											.getString("code");
									code_promo_sondage[9] = json_data
											.getString("logo_entreprise");
									code_promo_sondage[10] = json_data
											.getString("date_fin");
									code_promo_sondage[11] = json_data
											.getString("remise");
									code_promo_sondage[12] = json_data
											.getString("description_animation");

								}

							} catch (JSONException e) {

								code_promo_sondage[0] = "error";
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						code_promo_sondage[0] = "error";
					}

					// The connection manager is shut down before the hand-off, and mUpdateResults
					// is posted whatever the outcome, so the screen always moves on.
					client.getConnectionManager().shutdown();
					mHandler.post(mUpdateResults);

					Looper.myLooper().quit(); // nothing is posted to this thread: its loop ends at once
					Looper.loop(); // Loop in the message queue

				}
			};
			t.start();

		}

	}

	/**
	 * The stored flag is toggled rather than set from isChecked, which stays correct while each
	 * real change fires exactly one callback. When a RadioGroup unchecks the old button, that
	 * button fires its own callback, so both records flip.
	 */
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		// l'identifiant du bouton sert d'index dans cbList
		int index = cb.getId();

		cbList.get(index).setChecked(!cbList.get(index).isChecked());

	}

	public void onFocusChange(View v, boolean hasFocus) {
		int index = v.getId();
		textList.get(index).setText((v.getContext().toString()));

	}

	public void afterTextChanged(Editable s) {
		int index = ((View) s).getId();
		textList.get(index).setText((((View) s).getContext().toString()));

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * A title starting with "error" carries its code in its last character: "error2" gives 2,
	 * which maps to no poll. Codes 2 and 4 both mean no poll, any other code leaves "ok", and a
	 * non-digit last character throws NumberFormatException.
	 */
	private String gestionErreurs(GetSondage getSondage) {

		String msg = "ok";

		if (getSondage.sondage.title.startsWith("error")) {

			int errorCode = Integer.parseInt(getSondage.sondage.title
					.substring(getSondage.sondage.title.length() - 1));

			switch (errorCode) {

			case 1:
				msg = getString(R.string.deja_repondu);

				break;
			case 2:

				msg = getString(R.string.pas_de_sondage);

				break;
			case 3:

				msg = getString(R.string.erreur_reseau);

				break;
			case 4:
				msg = getString(R.string.pas_de_sondage);

				break;

			}
		}

		return msg;
	}

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();

		}
	};

	/**
	 * Opens GeoLoc with the 13-slot promotion array and the position. FLAG_ACTIVITY_CLEAR_TOP
	 * brings an existing GeoLoc to the top of the task, and this screen then closes.
	 */
	protected void updateResultsInUi() {

		Intent intent = new Intent();
		intent.setClass(ShowSondage.this, GeoLoc.class);
		intent.putExtra("code_promo_sondage", code_promo_sondage);
		intent.putExtra("idEntreprise", idEntreprise);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * On the splash, the loaded logo stays for 3 seconds before the form replaces it; a loaded
	 * toast logo needs no further action.
	 */
	public void onImageLoaded(ImageView view, String url) {

		if (isHome) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				public void run() {

					setContentView(sv);

				}
			}, 3000);
		}

	}

	/**
	 * If the splash logo fails, the form is shown at once; if the toast logo fails, the app icon
	 * is used instead.
	 */
	public void onImageError(ImageView view, String url, Throwable error) {

		if (isHome) {
			setContentView(sv);
		} else {
			if (toastLogo != null) {
				toastLogo.setImageResource(R.drawable.icon);
			}

		}

	}

}
