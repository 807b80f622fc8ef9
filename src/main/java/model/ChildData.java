/*
 * Holds a child's profile row: creation time, age, sex, name, birthday year and month, and an
 * avatar index. It carries no logic, only a full constructor and accessors.
 */
package model;

/** A child's profile: age, sex, name, birthday and avatar (table CHILD_DATA). */
public class ChildData {
    /**
     * A boxed Long, so it can be null while the other numeric fields default to 0.
     */
    private Long id;
    private long createTimeMil;
    /**
     * Age is stored apart from the birthday fields, and nothing here keeps the two in step.
     */
    private int age;
    private int sex;
    private String name;
    private int birthdayYear;
    /**
     * No range is checked, so any int, 0 or 13 included, is stored as given.
     */
    private int birthdayMonth;
    /**
     * A plain index with no bounds check; callers must keep it within their own avatar list.
     */
    private int imgIndex;

    public ChildData() {
    }

    public ChildData(Long id, long createTimeMil, int age, int sex, String name, int birthdayYear,
            int birthdayMonth, int imgIndex) {
        this.id = id;
        this.createTimeMil = createTimeMil;
        this.age = age;
        this.sex = sex;
        this.name = name;
        this.birthdayYear = birthdayYear;
        this.birthdayMonth = birthdayMonth;
        this.imgIndex = imgIndex;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTimeMil() {
        return createTimeMil;
    }

    public void setCreateTimeMil(long createTimeMil) {
        this.createTimeMil = createTimeMil;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBirthdayYear() {
        return birthdayYear;
    }

    public void setBirthdayYear(int birthdayYear) {
        this.birthdayYear = birthdayYear;
    }

    public int getBirthdayMonth() {
        return birthdayMonth;
    }

    public void setBirthdayMonth(int birthdayMonth) {
        this.birthdayMonth = birthdayMonth;
    }

    public int getImgIndex() {
        return imgIndex;
    }

    public void setImgIndex(int imgIndex) {
        this.imgIndex = imgIndex;
    }
}
