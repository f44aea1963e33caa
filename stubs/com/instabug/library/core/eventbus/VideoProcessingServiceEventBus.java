// Stands in for the SDK's bus to the video processing service (an rx subject).
package com.instabug.library.core.eventbus;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class VideoProcessingServiceEventBus {
	private static final VideoProcessingServiceEventBus INSTANCE = new VideoProcessingServiceEventBus();
	private final PublishSubject<Object> subject = PublishSubject.create();

	public static VideoProcessingServiceEventBus getInstance() {
		return INSTANCE;
	}

	public void post(Object event) {
		subject.onNext(event);
	}

	public Subscription subscribe(Action1 action) {
		return subject.subscribe(action);
	}
}
