/*
 * Builds the project's exceptions with their message and context fields already filled, so callers
 * can write throw ExceptionFactory.newX(...). Single-argument overloads compose a default Chinese
 * message that embeds the argument, then delegate to the two-argument form, which constructs the
 * exception and sets its field. Every method except assertTrue only returns the exception.
 * assertTrue throws it, and because AssertException descends from ServletException, the caller
 * must catch or declare it.
 */
package com.beltabex.global.base.exception;

public class ExceptionFactory {

    /**
     * Does nothing when condition is true; msg is used only when the check fails.
     */
    public static void assertTrue(boolean condition, String msg) throws AssertException{
        if(!condition){
            throw newAssert(msg);
        }
    }

    public static AssertException newAssert(String msg){
        AssertException er = new AssertException(msg);
        return er;
    }
    /**
     * 创建不能创建单据的异常
     * @param msg 错误的内容
     */
    public static NotCreateOrderException newNotCreateOrder(String msg) {
        NotCreateOrderException ex = new NotCreateOrderException(msg);
        return ex;
    }

    /**
     * Wraps e as the root cause instead of taking a message.
     */
    public static NotCreateOrderException newNotCreateOrder(Exception e) {
        NotCreateOrderException ex = new NotCreateOrderException(e);
        return ex;
    }

    /**
     * 创建查询不到单据的异常
     * @param orderCode 不存在的单号
     * @param msg 错误的内容
     */
    public static NotFoundOrderException newNotFoundOrder(String orderCode, String msg) {
        NotFoundOrderException ex = new NotFoundOrderException(msg);
        ex.setOrderCode(orderCode);
        return ex;
    }

    /**
     * Example: orderCode "A7" gives the message 单号:A7不存在 and sets the orderCode field to "A7"; a
     * null code appears as the text null in the message.
     */
    public static NotFoundOrderException newNotFoundOrder(String orderCode) {
        return newNotFoundOrder(orderCode, "单号:" + orderCode + "不存在");
    }

    public static NotEqualsException newNotEquals(Object o1, Object o2, String msg) {
        NotEqualsException ex = new NotEqualsException(msg);
        ex.setO1(o1);
        ex.setO2(o2);
        return ex;
    }

    public static RepeatExistError newRepeatExistError(Object params, String msg) {
        RepeatExistError ex = new RepeatExistError(msg);
        ex.setParams(params);
        return ex;
    }

    /**
     * The message uses params' toString through string concatenation, so a null params shows as
     * null instead of failing.
     */
    public static RepeatExistError newRepeatExistError(Object params) {
        return newRepeatExistError(params, "对象 :" + params + " 重复");
    }

    public static ParamsError newParamsError(Object params){
        return newParamsError(params, "参数 :" + params + "不正确");
    }
    public static ParamsError newParamsError(Object params, String msg) {
        ParamsError ex = new ParamsError(msg);
        ex.setParams(params);
        return ex;
    }

    /**
     * Example: a quantity of 3.5 yields the message 库存不足 ! 现存量为3.5 and keeps 3.5 in
     * inventoryQuantity.
     */
    public static NotEnoughInventoryException newNotEnoughInventoryException(Number inventoryQuantity) {
        return newNotEnoughInventoryException(inventoryQuantity, "库存不足 ! 现存量为" + inventoryQuantity + "");
    }

    public static NotEnoughInventoryException newNotEnoughInventoryException(Number inventoryQuantity, String message) {
        NotEnoughInventoryException ex = new NotEnoughInventoryException(message);
        ex.setInventoryQuantity(inventoryQuantity);
        return ex;
    }

    public static DataRuntimeException newDataRuntime(Object data, String meg) {
        DataRuntimeException ex = new DataRuntimeException(meg);
        ex.setData(data);
        return ex;
    }

    public static NoInstanceException newNoInstance(String meg) {
        NoInstanceException ex = new NoInstanceException(meg);
        return ex;
    }

    /**
     * Delegates with a fixed default message; data may be any object, including null.
     */
    public static DataRuntimeException newDataRuntime(Object data) {
        return newDataRuntime(data, "数据异常");
    }

    /**
     * 创建单据不能修改的异常
     * @param orderCode 不能修改的单号
     */
    public static UnmodifiableOrderException newUnmodifiableOrderException(String orderCode) {
        return newUnmodifiableOrderException(orderCode, "单号:" + orderCode + "不能更改");
    }

    public static UnmodifiableOrderException newUnmodifiableOrderException(String orderCode, String msg) {
        UnmodifiableOrderException ex = new UnmodifiableOrderException(msg);
        ex.setOrderCode(orderCode);
        return ex;
    }

    /**
     * The only factory for this type here; the user name goes both into the message and into the
     * userName field.
     */
    public static NotAuthorityException newNotAuthorityException(String userName) {
        NotAuthorityException ex = new NotAuthorityException("用户:" + userName + " 无权限");
        ex.setUserName(userName);
        return ex;
    }

}
