// Stand-in for the Facebook SDK's batch of Graph requests.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {

	public interface Callback {
		void onBatchCompleted(GraphRequestBatch batch);
	}

	private final GraphRequest[] requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public GraphRequestBatch(GraphRequest... requests) {
		this.requests = requests;
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	/**
	 * Each request's callback runs on the main thread in order, then the batch callbacks.
	 */
	public void executeAsync() {
		final List<GraphResponse> responses = new ArrayList<GraphResponse>();
		for (GraphRequest request : requests)
			responses.add(request.execute());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < requests.length; i++)
					requests[i].complete(responses.get(i));
				for (Callback callback : callbacks)
					callback.onBatchCompleted(GraphRequestBatch.this);
			}
		});
	}
}
