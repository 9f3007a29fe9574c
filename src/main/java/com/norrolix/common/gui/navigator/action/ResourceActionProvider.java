/*
 * Action provider for the navigator. init builds and registers the actions, then collects the keys
 * to use as global actions; fillActionBars installs those, and dispose detaches the actions from
 * the viewer. The inner registry maps ids to actions and hooks each one to the viewer's selection.
 */
package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.gui.navigator.ResourceTreeViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * 资源导航视图的动作提供者：子类在buildActions中创建动作并注册到actionRegistry，
 * 在declareGlobalActionKeys中声明全局动作；fillActionBars把globalActionKeys中的动作设为视图的全局动作。
 */
public abstract class ResourceActionProvider extends CommonActionProvider {

	/**
	 * 已注册的动作
	 */
	protected final ActionRegistry actionRegistry = new ActionRegistry();

	/**
	 * 作为视图全局动作的注册ID
	 */
	protected final List<String> globalActionKeys = new ArrayList<String>();

	@Override
	public void init(ICommonActionExtensionSite site) {
		super.init(site);
		// Runs after super.init so getActionSite is set for registerAction, and before
		// declareGlobalActionKeys so declared keys can name registered actions.
		buildActions();
		declareGlobalActionKeys();
	}

	/**
	 * 创建并注册动作
	 */
	protected abstract void buildActions();

	/**
	 * 声明全局动作
	 */
	protected void declareGlobalActionKeys() {
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		for (String key : globalActionKeys) {
			// A key with no registered action passes null, which removes that global handler.
			actionBars.setGlobalActionHandler(key, actionRegistry.getAction(key));
		}
	}

	/**
	 * 视图的树
	 * @return 树，不是ResourceTreeViewer时为null
	 */
	public ResourceTreeViewer getResourceViewer() {
		// Null before init, or when the view's viewer is of another kind.
		StructuredViewer viewer = getActionSite() == null ? null : getActionSite().getStructuredViewer();
		return viewer instanceof ResourceTreeViewer ? (ResourceTreeViewer) viewer : null;
	}

	@Override
	public void dispose() {
		StructuredViewer viewer = getActionSite() == null ? null : getActionSite().getStructuredViewer();
		// Removes the selection listeners added by registerAction, so the viewer keeps no
		// reference to disposed actions.
		for (IAction action : actionRegistry.actions.values()) {
			if (viewer != null && action instanceof ISelectionChangedListener) {
				viewer.removeSelectionChangedListener((ISelectionChangedListener) action);
			}
		}
		super.dispose();
	}

	/**
	 * 动作注册表：注册的动作跟随树的选择，没有ID的动作以注册ID为ID
	 */
	public class ActionRegistry {
		private final Map<String, IAction> actions = new HashMap<String, IAction>();

		/**
		 * 注册动作
		 * @param id 注册ID
		 * @param action 动作
		 */
		public void registerAction(String id, IAction action) {
			actions.put(id, action);
			// An action with its own id keeps it but is still filed under the registration id.
			if (action.getId() == null) {
				action.setId(id);
			}
			// Gives the action the provider that getSelectionFolder uses to reach the root.
			if (action instanceof ResourceAction) {
				((ResourceAction) action).actionProvider = ResourceActionProvider.this;
			}
			// Needs getActionSite, so registration only works from init onward.
			StructuredViewer viewer = getActionSite().getStructuredViewer();
			if (viewer != null && action instanceof ISelectionChangedListener) {
				viewer.addSelectionChangedListener((ISelectionChangedListener) action);
			}
		}

		/**
		 * @param id 注册ID
		 * @return 动作，没有时为null
		 */
		public IAction getAction(String id) {
			return actions.get(id);
		}
	}
}
