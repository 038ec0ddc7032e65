/*
 * Fills annotated fields with views found by id and attaches click handlers through reflection.
 * Both injecting overloads walk from the runtime class up through each superclass, handling only
 * the fields each class declares. The view overload searches a given view tree. The activity
 * overload first sets the content view from the first InjectLayout it meets, then searches the
 * activity. A field is assigned only when the found view fits its type, but a handler is attached
 * whenever the view exists and a non-default handler name is given.
 */
package com.dalvoro.util.inject;

import android.app.Activity;
import android.view.View;

import com.talretra.everydayenglish.common.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Injector {

	/**
	 * Keeps its constructor arguments by position; injecting passes the target, the annotation and
	 * the declaring class, read back as 0, 1 and 2.
	 */
	abstract static class MyOnClickListener<T> implements View.OnClickListener{
		Object[] initParams;
		
		MyOnClickListener(Object... objects) {
			this.initParams = objects;
		}

		/**<p>初始化的参数顺序为：
		 * 0:被inject注解的类的实例，1:注解InjectId实例，2:被inject注解的类的class
		 * @param index 根据上方的说明，传别人相应的index即可获取到参数
		 * @return
		 */
		public Object getInitParams(int index){
			return this.initParams[index];
		}		
	}
    /**
     * Returns the view passed in; fields whose id is missing from that view, or whose view has the
     * wrong type, are left as they were.
     */
    public static View injecting(final Object obj, View view) {
        Class cls = obj.getClass();
        do {
        	Field[] fields = cls.getDeclaredFields();
        	for (int i = 0; null != fields && i < fields.length; i++) {
        		Field field = fields[i];
        		InjectId annotation = field.getAnnotation(InjectId.class);
        		if (null == annotation) {
        			continue;
        		}
        		final int id = annotation.id();
        		if (id == Integer.MIN_VALUE) {
        			continue;
        		}
        		final View foundView = view.findViewById(id);
        		if (null != foundView) {
        			Class<?> type = field.getType();
        			// A view that does not fit the field type is not assigned, yet its click
        			// handler is still attached below.
        			if (type.isInstance(foundView)) {
        				try {
        					// Access is opened so private fields can be set, then closed again
        					// after the assignment.
        					field.setAccessible(true);
        					field.set(obj, foundView);
        					field.setAccessible(false);
        				} catch (IllegalAccessException e) {
        					AppLog.logException(e);
        				}
        			}
        			String onClick = annotation.onClick();
        			if (onClick != InjectId.DEFAULT_ONCLICK) {
        				// cls is the class that declares the field, so getDeclaredMethod finds the
        				// handler only if that same class declares it, not an inherited one.
        				foundView.setOnClickListener(new MyOnClickListener(obj,annotation,cls) {
        					public void onClick(View v) {
        						try {
        							// The method is looked up on every click and may be private. A
        							// missing method or a thrown exception is only logged.
        							Method declaredMethod = ((Class<?>) getInitParams(2)).getDeclaredMethod(((InjectId)getInitParams(1)).onClick(), View.class);
        							declaredMethod.setAccessible(true);
        							declaredMethod.invoke(getInitParams(0), new Object[]{v});
        						} catch (Exception e) {
        							AppLog.logException(e);
        						}
        					}
        				});
        			}
        		}
        	}
        	// Moving to the superclass lets base-class fields be injected too; the loop ends once
        	// Object has been processed.
        	cls = cls.getSuperclass();
        }while(null != cls);
        return view;
    }

    /**
     * Setting the content view before any lookup gives findViewById a view tree to search.
     */
    public static void injecting(final Activity activity) {
        Class cls = activity.getClass();
        boolean hasLayout = false;
        do {
        	InjectLayout layout = (InjectLayout) cls.getAnnotation(InjectLayout.class);
        	if (null != layout && !hasLayout) {
        		// This runs before this class's fields are looked up. Only the most derived
        		// annotated class sets the content; superclass fields are looked up in it too.
        		activity.setContentView(layout.layout());
        		hasLayout = true;
        	}
        	Field[] fields = cls.getDeclaredFields();
        	for (int i = 0; null != fields && i < fields.length; i++) {
        		Field field = fields[i];
        		InjectId annotation = field.getAnnotation(InjectId.class);
        		if (null == annotation) {
        			continue;
        		}
        		final int id = annotation.id();
        		if (id == Integer.MIN_VALUE) {
        			continue;
        		}
        		// Looks in the activity's content, so a superclass field can find views from the
        		// layout set by a subclass annotation.
        		final View foundView = activity.findViewById(id);
        		if (null != foundView) {
        			Class<?> type = field.getType();
        			if (type.isInstance(foundView)) {
        				try {
        					field.setAccessible(true);
        					field.set(activity, foundView);
        					field.setAccessible(false);
        				} catch (IllegalAccessException e) {
        					AppLog.logException(e);
        				}
        			}
        			String onClick = annotation.onClick();
        			if (onClick != InjectId.DEFAULT_ONCLICK) {
        				foundView.setOnClickListener(new MyOnClickListener(activity,annotation,cls) {
        					public void onClick(View v) {
        						try {
        							Method declaredMethod = ((Class<?>) getInitParams(2)).getDeclaredMethod(((InjectId)getInitParams(1)).onClick(), View.class);
        							declaredMethod.setAccessible(true);
        							declaredMethod.invoke(getInitParams(0), new Object[]{v});
        						} catch (Exception e) {
        							AppLog.logException(e);
        						}
        					}
        				});
        			}
        		}
        	}
        	cls = cls.getSuperclass();
        }while(null != cls);
    }
}
