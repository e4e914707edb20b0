/*
 * Empty generic marker interface, implemented by BaseTaskPresenter for task presenters.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.task;

public interface ITaskPresenter<T> {
}
