package cc.welnoro.moa.bean;

import com.velvovel.lssypt.bean.TodoNumTip;

import java.io.Serializable;

/**
 * 实体类：业务对象的基类，带编号、缓存键和待办提醒
 */
public abstract class Entity implements Serializable {

	public int id;

	protected String cacheKey;

	/**
	 * None of the parse methods set it; it changes only through the accessors below.
	 */
	private TodoNumTip todoNumTip;

	public int getId() {
		return id;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public TodoNumTip getTodoNumTip() {
		return todoNumTip;
	}

	public void setTodoNumTip(TodoNumTip todoNumTip) {
		this.todoNumTip = todoNumTip;
	}
}
