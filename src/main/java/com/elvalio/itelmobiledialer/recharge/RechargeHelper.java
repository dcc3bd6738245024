/*
 * Runs a recharge against a server on an AsyncTask and reports the server's numeric result code
 * through a dialog or toast. recharge() builds a RechargeTask holding the URL and credentials,
 * sets the recharge type and executes it with that type's arguments. For card, PIN and balance
 * transfer, the task first posts the user to the URL to get a nonce, hashes nonce, user and
 * password with MD5, and then posts the type's fields to the same URL with that hash as the
 * password. Online payment skips the nonce step. Replies are comma-separated key=value pairs read
 * by position, with the status code first.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class RechargeHelper {
	/**
	 * RechargeTask uses this context to build its progress dialog, result dialogs and toasts.
	 */
	Context context;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context required to show dialog box
	 */
	public RechargeHelper(final Context context) {
		this.context = context;
	}

	/**
	 * Starts a recharge and shows its result in a dialog.
	 * 
	 * @param rechargeType
	 *            1 = card, 2 = online payment, 3 = PIN, 4 = balance transfer
	 * @param serverUrl
	 *            The URL
	 * @param userName
	 *            The ID
	 * @param password
	 *            The password
	 * @param args
	 *            What the recharge type sends
	 */
	public void recharge(final int rechargeType, final String serverUrl,
			final String userName, final String password, final String... args) {
		// A fresh task per call, since an AsyncTask runs only once; rechargeType must be set
		// before execute() because runRecharge reads it on the worker thread, and the constructor
		// otherwise leaves it at 1.
		final RechargeTask task = new RechargeTask(serverUrl, userName, password);
		task.rechargeType = rechargeType;
		// Argument order per type: card takes cardNo, cardSerial; online payment takes amount,
		// transactionRef, currency, pricePoint; PIN takes pinNo, pinPassword; balance transfer
		// takes pinNoToRecharge, amount.
		task.execute(args);
	}

	/**
	 * Calculate Hash of User nonce, username and password
	 * 
	 * @param nonce
	 * @param user
	 * @param password
	 * @return The hash generated from nonce,user and password
	 */
	private static String md5Hex(final String nonce, final String user,
			final String password) {
		MessageDigest md5 = null;
		final StringBuffer s = new StringBuffer();
		Log.d("Jdoe", "String to be md5 " + nonce + user);
		try {
			md5 = MessageDigest.getInstance("MD5");
			// The three strings are joined with no separator before hashing, so the server must
			// join them the same way to get a matching hash.
			md5.update((nonce + user + password).getBytes("UTF-8"));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final byte[] b = md5.digest();
		for (final byte element : b) {
			// Each byte becomes exactly two lowercase hex digits: adding 0x100 forces a
			// three-digit string and substring(1) drops the leading 1, e.g. 0x0a gives 266, "10a",
			// "0a", and byte -1 gives 255+256=511, "1ff", "ff"; the result is 32 characters.
			s.append(Integer.toString((element & 0xff) + 0x100, 16).substring(1));
		}
		return s.toString();
	}

	/**
	 * parses server HTTP response
	 * 
	 * @param inputString
	 *            The HTTP response String.
	 * @return array of strings contain nonce,status, return value etc
	 */
	private static String[] parseResponse(final String inputString) {
		Log.d("Jdoe", "Trying to parse server response");
		// Keys are thrown away and values are kept by position, e.g. "status=110,nonce=abc" gives
		// ["110","abc"]. Callers therefore depend on the order of the fields, not on their names.
		final String parts[] = inputString.split(",");
		final String values[] = new String[parts.length];

		for (int i = 0; i < parts.length; i++) {
			final String subStr[] = parts[i].split("=");
			// A part with no "=", with a second "=", or with an empty value ("key=" splits to one
			// piece) makes the whole reply unparseable, and the method returns null.
			if (subStr.length == 2) {
				Log.d("Jdoe", parts[i].trim());
				values[i] = subStr[1];
			} else {
				return null;
			}
		}
		return values;
	}

	/**
	 * Getting nonce from server, this nonce is required to calculate Hash
	 * 
	 * @param nonceUrl
	 *            The url of server.
	 * @param user
	 *            The ID.
	 * @return structure contain server response code and nonce,null if no
	 *         response from server
	 */
	private static NonceResponse fetchNonce(final String nonceUrl,
			final String user) {
		Log.d("Jdoe", "**********Inside get nonce new************");
		// Starts as status -1 with no nonce, and the method returns these defaults for any reply
		// it cannot read.
		final NonceResponse response = new NonceResponse();
		HttpResponse rsp = null;
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost sendHttppostData = new HttpPost(nonceUrl);
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					1);
			nameValuePairs.add(new BasicNameValuePair("user", user));
			sendHttppostData.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			rsp = httpclient.execute(sendHttppostData);
			Log.v("Jdoe", "Nonce URL: " + nonceUrl + "user=" + user);
		} catch (final Exception e) {
			Log.e("Jdoe", "Exeption while http execute of get nonce - " + e);
			e.printStackTrace();
			// A network failure returns null, not a response, so runRecharge keeps its own -1.
			return null;
		}
		if (rsp.getEntity() == null) {
			Log.d("Jdoe", "responseEntity is null");
		} else {

			try {
				final String responseBody = EntityUtils.toString(rsp
						.getEntity());
				Log.d("Jdoe", "Response before parsing "
						+ responseBody.trim());
				final String responseFields[] = parseResponse(responseBody
						.trim());
				if (responseFields != null) {
					// One field gives a status with no nonce, which makes runRecharge stop after
					// recording that status. Two fields give a status and a nonce. Three or more
					// fields leave the defaults. A non-numeric status throws
					// NumberFormatException, which passes these catches and ends in runRecharge's
					// catch with the result -1.
					if (responseFields.length == 1) {
						response.statusCode = Integer.parseInt(responseFields[0]);
						response.nonce = null;
					} else if (responseFields.length == 2) {
						response.statusCode = Integer.parseInt(responseFields[0]);
						response.nonce = responseFields[1];
					}
				} else {
					// Response was not parsed properly, it is not in required
					// format
					response.statusCode = -1;
					response.nonce = null;
					Log.d("Jdoe", "Response can not be parsed properly");
				}
			} catch (final ParseException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * @param responseCode
	 *            code received from server
	 * @return corresponding description
	 */
	static String responseDescription(final int responseCode) {
		// Codes not listed, such as -1 or 130, give null; in this file the text only goes into log
		// messages.
		String description = null;
		switch (responseCode) {

		// Return parameter from server response
		case 110:
			description = "RESPONSE_NEW_NONCE_CREATED";
			break;
		case 106:
			description = "RESPONSE_INVALID_NONCE";
			break;
		case 108:
			description = "RESPONSE_INVALID_PASSWORD";
			break;
		case 119:
			description = "RESPONSE_INVALID_SERIAL_CARD_NO";
			break;
		case 118:
			description = "RESPONSE_PAYMENT_SUCCESSFUL";
			break;
		case 120:
			description = "RESPONSE_PAYMENT_FAILURE";
			break;
		case 109:
			description = "RESPONSE_INVALID_USER";
			break;
		case 101:
			description = "RESPONSE_INTERNAL_SERVER_ERROR";
			break;
		case 122:
			description = "RESPONSE_RECHARGE_HISTORY_FOUND";
			break;
		case 121:
			description = "RESPONSE_COUNT_NOT_WITHIN_VALID_RANGE";
			break;
		case 0:
			description = "RESPONSE_ONLINE_PAYMENT_SUCCESSFUL";
			break;
		case 105:
			description = "RESPONSE_ONLINE_PAYMENT_INSUFFICIENT_PARAM";
			break;
		case 114:
			description = "RESPONSE_ONLINE_PAYMENT_INVALID_PARAM";
			break;
		case 103:
			description = "RESPONSE_ONLINE_PAYMENT_INVALID_PIN";
			break;
		case 124:
			description = "RESPONSE_ONLINE_PAYMENT_CURRENCY_UNMATCHED";
			break;
		case 125:
			description = "RESPONSE_ONLINE_PAYMENT_DUPLICATE_PAYMENT_REQUEST";
			break;
		}

		return description;
	}

	/**
	 * Asynctask class for processing recharge operation
	 * 
	 */
	final class RechargeTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute before
		 * the result is shown.
		 */
		private ProgressDialog progressDialog;
		/**
		 * Keeps a reference to the most recent result dialog.
		 */
		AlertDialog alertDialog;
		private String serverUrl;
		private String userName;
		private String password;
		// 1 = card, 2 = online payment, 3 = PIN, 4 = balance transfer
		private int rechargeType;

		@Override
		protected final Integer doInBackground(final String... args) {
			// Runs on the worker thread; runRecharge catches its own exceptions, so this always
			// yields a code, with -1 meaning no usable reply.
			return runRecharge(args);
		}

		@Override
		protected final void onPostExecute(final Integer result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Maps the final code to user feedback on the UI thread; result comes from an int, so
			// the unboxing here never meets null.
			switch (result) {

			// Code 0 comes from the online-payment path when the first "<br/>" piece of the reply
			// is "0".
			case 0:
				showDialog("Success", "Recharge Successful");
				break;
			// Code 110 ends without any dialog or toast.
			case 110:
				break;
			case 108:
				showDialog("Error", "Recharge Failed, Invalid password");
				break;
			case 119:
				showDialog("Error", "Recharge Failed, Invalid Card Information");
				break;
			case 118:
				// For 118, only card (1) and balance transfer (4) show a message; online payment
				// and PIN show nothing.
				if (rechargeType == 1) {
					showDialog("Success", "Recharge Successful");
				} else if (rechargeType == 4) {
					showDialog("Success", "Balance transfer Successful");
				}
				break;
			case 120:
				if (rechargeType == 1) {
					showDialog("Error", "Recharge Failed, Payment Failure");
				} else if (rechargeType == 4) {
					showDialog("Error",
							"Balance transfer Failed, Payment Failure");
				} else {
					showDialog("Error",
							"Recharge Failed, Payment Failure");
				}
				break;

			case 109:
				showDialog("Error", "Recharge Failed, Invalid User");
				break;
			case 101:
				showDialog("Error", "Recharge Failed, Internal server error");
				break;
			case 122:
				// Codes 122 and 121 use a short toast instead of a modal dialog.
				Toast.makeText(context, "Recharge History found",
						Toast.LENGTH_SHORT).show();
				break;
			case 121:
				Toast.makeText(context,
						"Number of Recharge count not within valid range",
						Toast.LENGTH_SHORT).show();
				break;
			case 114:
				showDialog("Error", "Recharge Failed, Invalid parameter");
				break;
			case 105:
				showDialog("Error", "Recharge Failed, Insufficient Parameter");
				break;
			case 124:
				showDialog("Error", "Recharge Failed, Currency Mismatch");
				break;
			case 125:
				showDialog("Error", "Recharge Failed, Duplicate Request");
				break;
			case 103:
				showDialog("Error", "Recharge Failed, Invalid User");
				break;

			// Codes 130 to 133 and 123 have no entry in responseDescription, so their log lines
			// show null.
			case 130:
				showDialog("Error", "Recharge Failed, Incomplete Payment");
				break;
			case 123:
				showDialog("Error", "Recharge Failed, Amount Mismatch");
				break;
			case 131:
				showDialog("Error",
						"Recharge Failed, Transaction was cancelled");
				break;
			case 132:
				showDialog("Error",
						"Recharge Failed, Payment refused by aquirer");
				break;
			case 133:
				showDialog("Error",
						"Recharge Failed, Uncertain Payment");
				break;

			default:
				// Covers -1 (no reply, parse failure, or missing credentials) and every unlisted
				// code such as 106; only the wording depends on the type.
				if (rechargeType == 1) {
					showDialog("Error", "Recharge Failed");
				} else if (rechargeType == 4) {
					showDialog("Error", "Balance transfer Failed");
				} else {
					showDialog("Error", "Recharge Failed");
				}
				break;
			}
		}

		/**
		 * Constructor.
		 * 
		 * @param serverUrl
		 *            The URL
		 * @param userName
		 *            The ID
		 * @param password
		 *            The password
		 */
		public RechargeTask(final String serverUrl, final String userName,
				final String password) {
			Log.i("asmith", "RechargeAyncTask constructor");
			this.serverUrl = serverUrl;
			this.userName = userName;
			this.password = password;
			// Default type is card; recharge() overwrites it right after construction.
			rechargeType = 1;
			// The dialog is built here, so the task must be created on the UI thread, as AsyncTask
			// also requires.
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle("Processing");
		}

		@Override
		protected final void onPreExecute() {
			Log.i("asmith", ">>>>>>>>>>>>>>>>onPreExecute..............");
			// Runs on the UI thread before doInBackground starts.
			progressDialog.setMessage("One Moment...");
			progressDialog.show();
		}

		private void showDialog(final String title, final String message) {
			// Not cancelable by back or outside touch; only the Ok button closes it.
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									dialog.cancel();
								}
							}).create();

			alertDialog.show();
		}

		private Integer runRecharge(final String... args) {
			// Stays -1 when a credential is null, when any step throws (including too few args),
			// or when no request is made.
			int responseCode = -1;
			try {
				if (serverUrl != null && userName != null && password != null) {
					// Online payment sends neither nonce nor hash, and the password is not used on
					// this path.
					if (rechargeType == 2) {
						Log.i("asmith",
								"calling rechargeRequestForOnlinePayments....");
						final String amount = args[0];
						final String transactionRef = args[1];
						final String currency = args[2];
						final String pricePoint = args[3];
						responseCode = postOnlinePayment(userName,
								amount, currency, pricePoint, transactionRef);
						Log.d("Jdoe", "Response code : " + responseCode
								+ " Description : "
								+ responseDescription(responseCode));
					} else {
						// The nonce request goes to the same serverUrl that later receives the
						// recharge post.
						final NonceResponse nonce = fetchNonce(serverUrl,
								userName);
						if (nonce != null) {
							Log.d("Jdoe", "Status Code :" + nonce.statusCode
									+ " Nonce :" + nonce.nonce);
							// The nonce status is stored first, so if no nonce was issued the user
							// sees that status (e.g. 109) instead of -1.
							responseCode = nonce.statusCode;
							Log.d("Jdoe", "Response code : " + responseCode
									+ " Description : "
									+ responseDescription(responseCode));
							if (nonce.nonce != null) {
								final String hash = md5Hex(nonce.nonce, userName,
										password);
								// A type other than 1, 3 or 4 sends nothing further and keeps the
								// nonce status, e.g. 110, which shows no message.
								if (rechargeType == 1) {
									responseCode = postCardRecharge(args[0],
											args[1], hash, nonce.nonce);
									Log.d("Jdoe", "Response code : "
											+ responseCode
											+ " Description : "
											+ responseDescription(responseCode));
								} else if (rechargeType == 3) {
									responseCode = postPinRecharge(args[0],
											args[1], hash, nonce.nonce);
									Log.d("Jdoe", "Response code : "
											+ responseCode
											+ " Description : "
											+ responseDescription(responseCode));
								} else if (rechargeType == 4) {
									Log.i("asmith",
											"payment type balance transfer");
									responseCode = postBalanceTransfer(
											args[0], args[1], hash, nonce.nonce);
									Log.d("Jdoe", "Response code : "
											+ responseCode
											+ " Description : "
											+ responseDescription(responseCode));
								}
							}
						}
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return responseCode;

		}

		/**
		 * Recharge using card number, card serial number, password, nonce.
		 * 
		 * @param cardNo
		 *            The card number.
		 * @param cardSerial
		 *            The card serial number.
		 * @param hash
		 * @param nonce
		 *            The nonce generated by server
		 * @return Response code from server
		 */
		private int postCardRecharge(final String cardNo,
				final String cardSerial, final String hash, final String nonce) {
			// Stays null if execute throws; the check below then returns -1.
			HttpResponse rsp = null;
			Log.d("Jdoe", "*******Inside rechargeRequestByCardHttpPost*******");
			try {

				Log.d("Jdoe", "Provided Card serial " + cardSerial
						+ " card no " + cardNo);
				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost sendHttppostData = new HttpPost(serverUrl);
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("user", userName));
				nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
				// The field named password carries the MD5 hash, not the plain password.
				nameValuePairs.add(new BasicNameValuePair("password", hash));
				nameValuePairs
						.add(new BasicNameValuePair("type", "recharge"));
				nameValuePairs
						.add(new BasicNameValuePair("paymentType", "1"));
				// The card serial is sent only when SIPProvider's isVoucherPassRequired flag is
				// set; otherwise the server gets only the card number.
				if (SIPProvider.getInstance().isVoucherPassRequired) {
					nameValuePairs.add(new BasicNameValuePair("cardSerial",
							cardSerial));
				}
				nameValuePairs.add(new BasicNameValuePair("cardNo", cardNo));
				sendHttppostData.setEntity(new UrlEncodedFormEntity(
						nameValuePairs));

				rsp = httpclient.execute(sendHttppostData);
			} catch (final Exception e) {
				Log.e("Jdoe",
						"Exeption during httpExecute of rechargeRequestByCardHttpPost -"
								+ e);
			}
			// A failed request or a reply with no body ends as -1.
			final HttpEntity resEntity = rsp == null ? null : rsp.getEntity();
			int responseCode = -1;
			if (resEntity == null) {
				Log.d("Jdoe", "responseEntity is null");
			} else {
				try {
					final String responseBody = EntityUtils.toString(rsp
							.getEntity());
					Log.d("Jdoe", "Response before parsing "
							+ responseBody.trim());
					final String parts[] = parseResponse(responseBody.trim());

					if (parts != null) {
						// The first value is the result code, e.g. "status=118" gives 118; a
						// non-numeric value is caught below and leaves -1.
						responseCode = Integer.parseInt(parts[0]);
					}
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			return responseCode;
		}

		/**
		 * Recharge using PIN number, PIN password, password, nonce.
		 * 
		 * @param pinNo
		 *            The PIN number.
		 * @param pinPassword
		 *            The PIN password.
		 * @param hash
		 * @param nonce
		 *            The nonce generated by server
		 * @return Response code from server
		 */
		private int postPinRecharge(final String pinNo, final String pinPassword,
				final String hash, final String nonce) {
			HttpResponse rsp = null;
			Log.d("Jdoe", "*******Inside rechargeRequestByPinHttpPost*******");
			try {
				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost sendHttppostData = new HttpPost(serverUrl);
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("user", userName));
				nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
				nameValuePairs.add(new BasicNameValuePair("password", hash));
				nameValuePairs
						.add(new BasicNameValuePair("type", "recharge"));
				nameValuePairs
						.add(new BasicNameValuePair("paymentType", "3"));
				nameValuePairs.add(new BasicNameValuePair("pinNo", pinNo));
				nameValuePairs.add(new BasicNameValuePair("pinPassword",
						pinPassword));
				sendHttppostData.setEntity(new UrlEncodedFormEntity(
						nameValuePairs));
				rsp = httpclient.execute(sendHttppostData);
			} catch (final Exception e) {
				Log.e("Jdoe",
						"Exeption during httpExecute of rechargeRequestByPinHttpPost -"
								+ e);
			}
			final HttpEntity resEntity = rsp == null ? null : rsp.getEntity();
			int responseCode = -1;
			if (resEntity == null) {
				Log.d("Jdoe", "responseEntity is null");
			} else {
				try {
					final String responseBody = EntityUtils.toString(rsp
							.getEntity());
					Log.d("Jdoe", "Response before parsing "
							+ responseBody.trim());
					final String parts[] = parseResponse(responseBody.trim());
					if (parts != null) {
						responseCode = Integer.parseInt(parts[0]);
					}
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			return responseCode;
		}

		/**
		 * Transfer balance using balance number, amount to transfer, password,
		 * nonce.
		 * 
		 * @param pinNoToRecharge
		 *            The PIN number to recharge.
		 * @param amount
		 *            The amount to transfer.
		 * @param hash
		 * @param nonce
		 *            The nonce generated by server
		 * @return Response code from server
		 */
		private int postBalanceTransfer(final String pinNoToRecharge,
				final String amount, final String hash, final String nonce) {
			HttpResponse rsp = null;
			Log.d("Jdoe",
					"*******Inside rechargeRequestByBalanceTransferHttpPost*******");
			try {
				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost sendHttppostData = new HttpPost(serverUrl);
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("user", userName));
				nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
				nameValuePairs.add(new BasicNameValuePair("password", hash));
				// Balance transfer sends type balanceTransfer and no paymentType field.
				nameValuePairs.add(new BasicNameValuePair("type",
						"balanceTransfer"));
				nameValuePairs.add(new BasicNameValuePair("pinNoToRecharge",
						pinNoToRecharge));
				nameValuePairs.add(new BasicNameValuePair("transferAmount",
						amount));
				sendHttppostData.setEntity(new UrlEncodedFormEntity(
						nameValuePairs));
				rsp = httpclient.execute(sendHttppostData);
				// The log line masks the password field with asterisks.
				Log.v("Jdoe",
						"Balance Tranfer URL: " + serverUrl + "user="
								+ userName + "&nonce=" + nonce + "&password=****"
								+ "&type=" + "balanceTransfer"
								+ "&pinNoToRecharge=" + pinNoToRecharge
								+ "&transferAmount=" + amount);
			} catch (final Exception e) {
				Log.e("Jdoe",
						"Exeption during httpExecute of rechargeRequestByBalanceTransferHttpPost -"
								+ e);
			}
			final HttpEntity resEntity = rsp == null ? null : rsp.getEntity();
			int responseCode = -1;
			if (resEntity == null) {
				Log.d("Jdoe", "responseEntity is null");
			} else {
				try {
					final String responseBody = EntityUtils.toString(rsp
							.getEntity());
					Log.d("Jdoe", "Response before parsing "
							+ responseBody.trim());
					final String parts[] = parseResponse(responseBody.trim());

					if (parts != null) {
						responseCode = Integer.parseInt(parts[0]);
					}
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			return responseCode;
		}

		/**
		 * Online payment request.
		 * 
		 * @param userName
		 *            The customer ID
		 * @param amount
		 *            The paid amount
		 * @param currency
		 *            The currency of the amount
		 * @param pricePoint
		 *            The payment type
		 * @param transactionRef
		 *            The transaction reference
		 * @return Response code from server
		 */
		private int postOnlinePayment(final String userName,
				final String amount, final String currency,
				final String pricePoint, final String transactionRef) {
			Log.d("Jdoe", "*******Inside rechargeRequestForPaypal*******");

			try {
				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost sendHttppostData = new HttpPost(serverUrl);
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// This form uses its own field names and sends pricePoint as paymentType; it
				// carries no nonce or hash.
				nameValuePairs.add(new BasicNameValuePair("CustomerID",
						userName));
				nameValuePairs.add(new BasicNameValuePair("paymentType",
						pricePoint));
				nameValuePairs
						.add(new BasicNameValuePair("Transaction_Ref", transactionRef));
				nameValuePairs.add(new BasicNameValuePair("Amount", amount));
				nameValuePairs.add(new BasicNameValuePair("Currency", currency));
				sendHttppostData.setEntity(new UrlEncodedFormEntity(
						nameValuePairs));
				final HttpResponse rsp = httpclient.execute(sendHttppostData);
				final HttpEntity resEntity = rsp.getEntity();

				if (resEntity == null) {
					Log.d("Jdoe", "responseEntity is null");
				} else {
					try {
						final String responseBody = EntityUtils.toString(rsp
								.getEntity());
						Log.d("Jdoe", "Response before parsing "
								+ responseBody.trim());
						// Two reply formats: exactly two "<br/>" pieces means only the first
						// counts, "0" gives 0 and anything else -1 (e.g. "5<br/>x" gives -1).
						// "0<br/>" splits to one piece, falls through to key=value parsing, fails
						// on the missing "=" and ends as -1.
						final String[] parts = responseBody.trim().split("<br/>");
						if (parts.length == 2) {
							if (parts[0].equals("0")) {
								return 0;
							} else {
								return -1;
							}
						} else {
							final String parts_result[] = parseResponse(responseBody
									.trim());
							if (parts_result != null) {
								return Integer.parseInt(parts_result[0]);
							}
						}
					} catch (final ParseException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			} catch (final Exception e) {
				Log.e("Jdoe",
						"Exeption during rechargeRequestForOnlinePayments -"
								+ e);
			}
			// Reached for any failure or unparseable reply.
			return -1;
		}
	}

	/**
	 * Server response to a nonce request: status code and nonce.
	 */
	private static final class NonceResponse {
		/**
		 * Stays -1 until a parsed status is stored.
		 */
		public int statusCode = -1;
		public String nonce;
	}

}
