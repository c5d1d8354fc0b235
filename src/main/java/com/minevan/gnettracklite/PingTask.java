/*
 * Runs the system ping command in the background with settings taken from TestDataActivity's
 * static fields, then turns its summary into numbers. onPreExecute shows placeholders and the test
 * settings. doInBackground runs ping to completion and publishes its whole output once.
 * onProgressUpdate, on the UI thread, extracts the rtt figures and the loss percentage into static
 * fields and text views. onPostExecute then tells the activity the ping is finished. The activity
 * passed to the constructor is used by every UI step.
 */
package com.minevan.gnettracklite;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class PingTask extends AsyncTask<Void, String, String> {
	
	String output="";

    @Override
    protected void onPreExecute() {

    	((TextView) activity.findViewById(R.id.bottomViewTitle)).setText(activity.resources.getString(R.string.isping));
    	((TextView) activity.findViewById(R.id.pingMin)).setText("...");
    	((TextView) activity.findViewById(R.id.pingMax)).setText("...");
    	((TextView) activity.findViewById(R.id.pingAvg)).setText("...");
    	((TextView) activity.findViewById(R.id.pingMdev)).setText("...");
    	((TextView) activity.findViewById(R.id.pingLoss)).setText("...");
    	((TextView) activity.findViewById(R.id.bottomViewValue)).setText(
				activity.resources.getString(R.string.ping_proc_hd_node)+":\n"+TestDataActivity.pingHost+"\n"+
    			activity.resources.getString(R.string.ping_proc_hd_size)+": "+TestDataActivity.pingPacketSize+activity.resources.getString(R.string.ping_proc_hd_bytes)+"\n"+
				activity.resources.getString(R.string.ping_proc_hd_thr_cnt)+": "+TestDataActivity.pingCount+"\n"+
				activity.resources.getString(R.string.ping_proc_hd_interval)+": "+TestDataActivity.pingInterval+" ms\n"+
    			activity.resources.getString(R.string.ping_proc_hd_runfor)+": "+TestDataActivity.pingDeadline+" s");

    }

    @Override
    protected String doInBackground(Void... params){
    	String address = TestDataActivity.pingHost;
		int duration = TestDataActivity.pingDeadline;
		int packetSize = TestDataActivity.pingPacketSize;
		// Converts the interval from milliseconds to seconds for ping's -i option.
		double delay = TestDataActivity.pingInterval/1000;

		// With no deadline, no command runs; onPostExecute still calls pingFinished.
		if (duration<=0) {return null;}

		try {
			// -c 100 caps the packet count and -w stops ping after duration seconds, whichever
			// comes first. -q limits output to the summary lines that parsePingOutput reads.
			String cmd = "ping -c "+100+" -i "+delay+" -q -s "+packetSize+" -w "+duration+" "+address;
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			output="";
			String line;
			while ((line = reader.readLine()) != null) {
				output += line+"\n";
			}
			reader.close();

			// Published only after the process output ends, so the statistics appear once, at the
			// end of the run.
			publishProgress(output);

		} catch (Exception e) {
			// A ping that can't be started or read is shown in the output.
			activity.appendOutput("\n" + e);
		}
		return null;
    }
    
    @Override
    public void onProgressUpdate(String... values) {
    	parsePingOutput(values);
    }

    @Override
    protected void onPostExecute(String result) {
    	onPingFinished(result);
    }
    
    protected void onPingFinished(String result) {    	
    	try {activity.pingFinished();} catch (Exception e) {}
    }
    
    /**
     * Two independent try blocks, so a failure to parse the rtt figures does not prevent the loss
     * from being parsed, and the other way round.
     */
    public void parsePingOutput(String... values) {
    	try {
    		int start;
    		int end;
    		// rtt min/avg/max/mdev = 59.940/60.504/61.285/0.523 ms
			double min;
			double max;
			double avg;
			double mdev;
    		String smin;
    		String smax;
    		String savg;
    		String smdev;

    		// Relies on the first "=" in the output, plus two characters to skip "= ", and the
    		// first " ms" to bracket the four numbers. If either marker is missing, substring or
    		// split throws, and the catch logs an error line.
    		start = values[0].indexOf("=") + 2;
    		end = values[0].indexOf(" ms");
    		String stats = values[0].substring(start,end);
    		// The order is min/avg/max/mdev, so parts[1] is avg and parts[2] is max. The example above
    		// gives 60, 60, 61 and 1 ms after rounding.
    		String[] parts = stats.split("/");// min/avg/max/mdev
    		smin = parts[0];
    		savg = parts[1];
    		smax = parts[2];
    		smdev = parts[3];
    		min = (Double.valueOf(smin)).doubleValue();
    		max = (Double.valueOf(smax)).doubleValue();
    		avg = (Double.valueOf(savg)).doubleValue();
    		mdev = (Double.valueOf(smdev)).doubleValue();
    		// Math.round rounds half up, so a deviation of 0.523 becomes 1. The values are then
    		// kept as whole milliseconds.
    		min = (int) Math.round(min);
    		max = (int) Math.round(max);
    		avg = (int) Math.round(avg);
    		mdev = (int) Math.round(mdev);
    		smin = String.valueOf((int)min);
    		smax = String.valueOf((int)max);
    		savg = String.valueOf((int)avg);
    		smdev = String.valueOf((int)mdev);

			// The static fields are set before the text views, so they keep the parsed values even
			// if a view update then throws.
			TestDataActivity.pingAvg  = (int)avg;
			TestDataActivity.pingMin  = (int)min;
			TestDataActivity.pingMax  = (int)max;
			TestDataActivity.pingDeviation  = (int)mdev;

    		((TextView) activity.findViewById(R.id.pingMin)).setText(smin+" ms");
    		((TextView) activity.findViewById(R.id.pingMax)).setText(smax+" ms");
    		((TextView) activity.findViewById(R.id.pingAvg)).setText(savg+" ms");
    		((TextView) activity.findViewById(R.id.pingMdev)).setText(smdev+" ms");

    	} catch (Exception e) {
    		TextView tv = activity.findViewById(R.id.bottomViewLog); 	
    		tv.setText(tv.getText()+"\n"+activity.resources.getString(R.string.ping_proc_min_avg_max_mdev_error));
    	}
    	try {
    		int start;
    		int end;
    		double loss;
    		String sloss;
    		
    		// "received, " is ten characters long, so start lands on the percentage. For "10
    		// received, 0% packet loss", the text between start and the first "%" is "0".
    		start = values[0].indexOf("received, ") + 10;
    		end = values[0].indexOf("%");
    		String lossText = values[0].substring(start,end);
    		loss = (Double.valueOf(lossText)).doubleValue();
    		loss = (int) Math.round(loss) ;
    		sloss = String.valueOf((int)loss);
			TestDataActivity.pingLoss  = (int)loss;
    		((TextView) activity.findViewById(R.id.pingLoss)).setText(sloss+" %"); 
    		
    	} catch (Exception e) {
			try {
				TextView tv = activity.findViewById(R.id.bottomViewLog);
				tv.setText(tv.getText()+"\n"+activity.resources.getString(R.string.ping_proc_loss_not_detected));
			} catch (Exception e2) {}
    	}
    }

	@Override
    protected void onCancelled() {}
	
	private TestDataActivity activity;
	public boolean running = true;
	
    /**
     * The activity is used by every UI callback and by the error reporting in doInBackground.
     */
    public PingTask(TestDataActivity activity) {
		this.activity = activity;
	}
}
