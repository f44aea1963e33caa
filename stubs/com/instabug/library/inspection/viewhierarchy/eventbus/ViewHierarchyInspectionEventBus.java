// Stands in for the SDK's bus of view hierarchy inspection actions (an rx subject).
package com.instabug.library.inspection.viewhierarchy.eventbus;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class ViewHierarchyInspectionEventBus {
	private static final ViewHierarchyInspectionEventBus INSTANCE = new ViewHierarchyInspectionEventBus();
	private final PublishSubject<Object> subject = PublishSubject.create();

	public static ViewHierarchyInspectionEventBus getInstance() {
		return INSTANCE;
	}

	public void post(Object event) {
		subject.onNext(event);
	}

	public Subscription subscribe(Action1 action) {
		return subject.subscribe(action);
	}
}
