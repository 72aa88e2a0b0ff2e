/*
 * addNew takes a new empty list from getFamilyArray and adds one HumanBeing, whose fields are set
 * in an instance initializer. getFamilyArray ignores both name arguments and returns a new empty
 * ArrayList on every call.
 */
package com.renvebex.koshergator.common.android;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Family {
    public void addNew() {
        List<HumanBeing> beings = getFamilyArray("Alex Sample", "Dana Sample");
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, 3, 28, 3, 17);
        // The double-brace form creates an anonymous subclass of the inner class. Its initializer
        // runs the setters, and the instance keeps a reference to the enclosing Family.
        beings.add(new HumanBeing() {{
            setSex(HumanBeing.MALE);
            setWeight(3672);
            setHeight(50);
            setBirthDate(calendar);
        }});
    }

    private List<HumanBeing> getFamilyArray(String husbandName, String wifeName) {
        return new ArrayList<>();
    }

    private class HumanBeing {
        public static final int MALE = 0;
        private int sex;
        private double weight;
        private double height;
        private Calendar birthDate;

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setWeight(double v) {
            this.weight = v;
        }

        public void setHeight(double v) {
            this.height = v;
        }

        public void setBirthDate(Calendar calendar) {
            this.birthDate = calendar;
        }
    }
}
