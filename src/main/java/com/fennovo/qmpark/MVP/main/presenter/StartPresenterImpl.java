/*
 * Ties the start screen's view to its own interactor: the constructor keeps the given StartView
 * and creates a fresh StartInteractorImpl for each presenter.
 */
package com.fennovo.qmpark.MVP.main.presenter;

import com.fennovo.qmpark.MVP.main.interactor.StartInteractor;
import com.fennovo.qmpark.MVP.main.interactor.StartInteractorImpl;
import com.fennovo.qmpark.MVP.main.view.StartView;

public class StartPresenterImpl  implements StartPresenter
{
	
	private final  StartView 				startView;
	private final StartInteractor 		startInteractor;

	public StartPresenterImpl(StartView startView)
	{
		this.startView = startView;
		startInteractor = new StartInteractorImpl();
	}
}
