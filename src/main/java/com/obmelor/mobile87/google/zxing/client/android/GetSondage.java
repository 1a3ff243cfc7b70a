/*
 * Fetches a poll from a web service and turns its JSON reply into a Sondage. The constructor
 * stores the request parameters and calls access at once, so creating an object performs a
 * blocking network round trip. access sends a form-encoded POST and reads the body as ISO-8859-1.
 * It then walks numbered JSON keys to build shops, groups, questions and replies. Failures come
 * back as a Sondage whose title is an error code: error1 means no poll, error2 means unparseable
 * JSON, error3 means a failed request, and error4 means a failed read.
 */
package com.obmelor.mobile87.google.zxing.client.android;

import com.obmelor.mobile87.Connexion;
import com.obmelor.mobile87.utils.stringUtils.StringHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSondage {
	final String serverUrl=Connexion.conVar;
	final String page="getSondage.php";
	/**
	 * Endpoint chosen instead of page when idPoll equals -100.
	 */
	final String pageUnique="WebservicesKiala/getSondageUniqueIphoneCK.php";
	
	
	private String url;
	private String login;
	private String password;
	private String phone;
	private int idPoll;
	private int idEntreprise;
	private double latitude;
	private double longitude;
	private String langue;
	private String deviceId;

    public Sondage sondage;
    /**
     * These lists are filled by access and are not cleared, so a second call to access appends to
     * them.
     */
    public ArrayList<String> boutiques=new ArrayList<String>();
    public ArrayList<String> idBoutiques=new ArrayList<String>();
   
	/**
	 * Runs access synchronously, so on Android this constructor must not be called on the main
	 * thread.
	 */
	public GetSondage (String url,int idPoll,int idEntreprise, String login, String password, String phone, double latitude, double longitude, String langue, String device_id){
		this.url=url;
		this.login=login;
		this.password=password;
		this.phone=phone;
		this.idPoll=idPoll;
		this.idEntreprise=idEntreprise;
		this.latitude=latitude;
		this.longitude=longitude;
		this.langue=langue;
		this.deviceId=device_id;
		
		this.sondage = this.access();
		
	}
	
	
	
	
	/**
	 * Always returns a Sondage; the caller distinguishes success from failure by checking the
	 * title for the error codes.
	 */
	public Sondage access(){
		String result = "";
        InputStream is = null;
        
        //http post
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Coordinates are sent as their default Java string form, for example 48.85 becomes
        // "48.85".
        nameValuePairs.add(new BasicNameValuePair("latitude", "" + this.latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", "" + this.longitude));
        nameValuePairs.add(new BasicNameValuePair("email", this.login));
       
       nameValuePairs.add(new BasicNameValuePair("idPoll", "" + this.idPoll));
       nameValuePairs.add(new BasicNameValuePair("idEntreprise",""+this.idEntreprise));
       
       nameValuePairs.add(new BasicNameValuePair("langue", this.langue));
       
       //Identification
       nameValuePairs.add(new BasicNameValuePair("destinataire", this.deviceId));
       
        try{
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost=null;
                
                // The value -100 selects the single-poll endpoint; any other id uses
                // getSondage.php.
                if(this.idPoll==-100){
                	 httppost = new HttpPost(serverUrl+pageUnique);
                }else
                	 httppost = new HttpPost(serverUrl+page);
               
               httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
               HttpResponse response = httpclient.execute(httppost);
               HttpEntity entity = response.getEntity();
               is = entity.getContent();
        }catch(Exception e){
        		// Any exception while building or sending the request, or while getting the body,
        		// becomes error3.
        		Sondage poll=new Sondage("error3");
        		// le serveur ne repond pas
                return poll;
        }

		//si pas d'erreur, on recupere les infos en convertissant la reponse en chaine
        
        try{
                // Decodes the body as ISO-8859-1 with an 8192-character buffer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8192);
                StringBuilder sb = new StringBuilder();
                String line = null;
                
                while ((line = reader.readLine()) != null) {
                			// readLine strips line endings, so one newline is added back after
                			// each line.
                			sb.append(line + "\n");
                        }
                is.close();
                result=sb.toString();
                System.out.print(result);
        }catch(Exception e){
        		// Closes the stream before returning error4, ignoring any close failure.
        		try{ is.close(); }catch(Exception e2){}
        		Sondage poll=new Sondage("error4");
        		// "Erreur de convertion de la réponse"
                return poll;
        }
        
        
        try{
                JSONObject json = new JSONObject(result);
            
                
                
                // matches tests the whole string, so only a title exactly equal to "error1" counts
                // as the no-poll case.
                if(!json.getString("namePoll").matches("error1")){
	                
	                ArrayList<PollGroup>myPollGroups=new ArrayList<PollGroup>();
	                
	                String title=StringHelper.unescapeHTML(json.getString("namePoll"));
	                // idPoll arrives as a string and must be numeric; otherwise a
	                // NumberFormatException escapes access, because only JSONException is caught.
	                int idPoll=Integer.parseInt(json.getString("idPoll"));
	                String logourl=json.getString("logo");
	                String nomEntreprise=json.getString("nomEntreprise");
	                int num=1;
	                
	                
	        		// Shop keys are numbered from 1 and reading stops at the first gap: with
	        		// nom_boutique1 and nom_boutique2 present and nom_boutique3 absent, two shops
	        		// are read; each nom_boutiqueN needs a matching id_boutiqueN.
	        		while(json.has("nom_boutique"+num)){
	        			
	        			boutiques.add(json.getString("nom_boutique"+num));
	        			idBoutiques.add(json.getString("id_boutique"+num));
	        			num=num+1;
	        		}
		                
	                
		
		                int i=1;
		              // Groups follow the same gap-terminated numbering: group1, group2, and so
		              // on.
		              while(json.has("group"+(i))){

		                PollGroup myGroup=new PollGroup();
		                ArrayList<Question>myQuestions=new ArrayList<Question>();
		                JSONObject jsonGroup = json.getJSONObject("group"+i);
		                
	               	    myGroup.setGroupTitle(StringHelper.unescapeHTML(jsonGroup.getString("name")));
		               	myGroup.setNbQuestions(jsonGroup.getInt("nbQuestion"));
		               	myGroup.setIdGroup(jsonGroup.getInt("idGroup"));
		               	
		               
		               	// Trusts nbQuestion: every index from 1 to that count must have
		               	// idQuestion, textQuestion, typeQuestion and isQCMPlus keys, or a
		               	// JSONException turns the whole result into error2.
		               	for(int j=1;j<=myGroup.nbQuestions;j++){
		                	ArrayList<Reponses>myAnswers=new ArrayList<Reponses>();
		                    Question myQuestion=new Question();
		                    
		       	         	myQuestion.setId(jsonGroup.getInt("idQuestion"+j));
		       	         	myQuestion.setText(StringHelper.unescapeHTML(jsonGroup.getString("textQuestion"+j)));
		       	         	myQuestion.setType(jsonGroup.getString("typeQuestion"+j));
		       	         myQuestion.setIsQCMPlus(jsonGroup.getString("isQCMPlus"+j));
		                	
		                	// Questions typed "texte" have no reply object and keep an empty
		                	// answer list; every other type must have replyN.
		                	if(!myQuestion.getType().matches("texte")){
	           	    			JSONObject jsonReply = jsonGroup.getJSONObject("reply"+j);
		    	         		int k=1;
		    	         
		           	    		// Replies are numbered idReply1, idReply2, and so on, until the
		           	    		// first missing index.
		           	    		while(jsonReply.has("idReply"+k)){
		           	    			int idReply=jsonReply.getInt("idReply"+k);
		           	    			String textReply=StringHelper.unescapeHTML(jsonReply.getString("textReply"+k));
		           	    			Reponses myReply=new Reponses(idReply,textReply);
		           	    			myAnswers.add(myReply);
		           	    			k=k+1;
	       	    			}
		    	         
		                	}
		                	myQuestion.setReponses(myAnswers);
		                    myQuestions.add(myQuestion);         
		               	}
		               	myGroup.setQuestions(myQuestions);
		               	myPollGroups.add(myGroup);
		               	i=i+1;
		               	
					}
		
		        
		                // The poll receives the boutiques field itself, so later changes to that
		                // list show through the poll.
		                Sondage poll=new Sondage(title,idPoll,myPollGroups,boutiques,logourl);
		                poll.nomEntreprise=nomEntreprise;
		                
		                return poll;
                }else{
                    	// The server answered but returned no poll.
                    	Sondage poll=new Sondage("error1");// pas d'erreur mais aucun Poll
                        return poll;
                }
				

				
 		}catch(JSONException e){
 			
            // Missing keys or a malformed body end here as error2, discarding anything parsed so
            // far.
            Sondage poll=new Sondage("error2");// erreur d'interpretation de json
            return poll;
	
		}
        
         
	}
	
}
